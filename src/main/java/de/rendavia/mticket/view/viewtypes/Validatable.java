/*
 * One method, queried whenever the dependent fields' requirement must be decided.
 */
package de.rendavia.mticket.view.viewtypes;

/**
 * The field of a block that decides whether its "required_for_others" fields are required: they
 * are while it holds a value.
 */
public interface Validatable {

    boolean hasValue();
}
