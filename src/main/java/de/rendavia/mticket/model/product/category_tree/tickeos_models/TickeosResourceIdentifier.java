package de.rendavia.mticket.model.product.category_tree.tickeos_models;

public class TickeosResourceIdentifier {
}
