package de.rendavia.mticket.model.product.category_tree;

/**
 * A node of the product category tree: a CategoryGroup holding further nodes, or a ProductLeaf
 * naming one product.
 */
public interface CategoryNode {
}
