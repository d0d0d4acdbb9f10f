package de.rendavia.mticket.model.cartprice;

public class CartPrice {
}
