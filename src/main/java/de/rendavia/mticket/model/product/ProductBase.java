package de.rendavia.mticket.model.product;

public interface ProductBase {
}
