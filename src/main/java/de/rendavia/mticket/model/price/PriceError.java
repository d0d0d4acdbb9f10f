package de.rendavia.mticket.model.price;

public class PriceError {
}
