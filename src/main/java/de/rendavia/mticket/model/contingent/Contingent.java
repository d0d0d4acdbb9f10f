package de.rendavia.mticket.model.contingent;

public class Contingent {
}
