package de.rendavia.mticket.model.buy;

public class BuyResponse {
}
