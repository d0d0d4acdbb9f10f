/*
 * Captures the generic type List<CategoryNode> so that GsonProvider can register adapters for it.
 */
package de.rendavia.mticket.common;

import com.google.gson.reflect.TypeToken;

import de.rendavia.mticket.model.product.category_tree.CategoryNode;

import java.util.List;

class CategoryListTypeToken extends TypeToken<List<CategoryNode>> {
    CategoryListTypeToken() {
    }
}
