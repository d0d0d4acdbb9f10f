package de.rendavia.mticket.request;

/**
 * Resolver of the responses of a RequestTask, kept by the task for its subclasses.
 */
public interface ResponseListener<T>
{
}
