/*
 * Inner node of the category tree: a Category plus an ordered, mutable list of child nodes that
 * addItems appends to and getItems hands out directly.
 */
package de.rendavia.mticket.model.product.category_tree;

import de.rendavia.mticket.model.product.category_tree.app_models.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryGroup implements CategoryNode {

    private Category category;
    private List<CategoryNode> items = new ArrayList<>();

    public CategoryGroup(Category category) {
        this.category = category;
    }

    public void addItems(List<CategoryNode> nodes) {
        items.addAll(nodes);
    }

    public List<CategoryNode> getItems() {
        return items;
    }

    public Category getCategory() {
        return category;
    }
}
