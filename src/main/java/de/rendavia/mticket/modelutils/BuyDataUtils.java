package de.rendavia.mticket.modelutils;

public class BuyDataUtils {
}
