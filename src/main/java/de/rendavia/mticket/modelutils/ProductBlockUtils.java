package de.rendavia.mticket.modelutils;

public class ProductBlockUtils {
}
