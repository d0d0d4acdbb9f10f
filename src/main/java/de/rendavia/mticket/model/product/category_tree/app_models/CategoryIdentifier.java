package de.rendavia.mticket.model.product.category_tree.app_models;

public class CategoryIdentifier {
}
