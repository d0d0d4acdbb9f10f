/*
 * Common base of the backend tree entries; it carries no fields, only the two type names that
 * select a subclass.
 */
package de.rendavia.mticket.model.product.category_tree.tickeos_models;

/**
 * An entry of the category tree as the backend sends it. The "type" member decides the concrete
 * class: "category" is a TickeosCategory, "product" a TickeosProduct (see TickeosModelAdapter).
 */
public abstract class TickeosModel {

    public static final String TYPE_CATEGORY = "category";
    public static final String TYPE_PRODUCT = "product";
}
