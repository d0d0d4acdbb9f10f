package de.rendavia.mticket.model.product.category_tree;

public interface CategoryTreeListener {
}
