/*
 * Two product list kinds, each carrying a fixed integer value readable through getValue.
 */
package de.rendavia.mticket.buyticket.productlist;

public enum ProductListType {

    PRODUCTS(0),
    FAVORITES(1);

    private final int value;

    ProductListType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

}
