package de.rendavia.mticket.model.price;

public interface FieldDefinition {
}
