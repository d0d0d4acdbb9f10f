/*
 * Gson serializer that writes a CategoryNode list back to JSON as an array. Each CategoryGroup
 * becomes an object with a "category" entry and a recursively serialized "items" array, and each
 * ProductLeaf is serialized by the context as a ProductLeaf; nodes of any other type are left out.
 */
package de.rendavia.mticket.gson.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import de.rendavia.mticket.model.product.category_tree.CategoryGroup;
import de.rendavia.mticket.model.product.category_tree.CategoryNode;
import de.rendavia.mticket.model.product.category_tree.ProductLeaf;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Serializer for CategoryTree
 *
 */
public class CategoryTreeSerializer implements JsonSerializer {

    /**
     * Recursive method to serialize CategoryTree
     *
     * @param tree   List of CategoryNode to be serialized
     * @param serializationContext Context for serialization
     * @return Serialized CategoryTree
     */
    private JsonArray serializeCategoryTree(List<CategoryNode> tree, JsonSerializationContext serializationContext) {
        JsonArray serializedArray = new JsonArray();
        for (CategoryNode node : tree) {
            if (node instanceof CategoryGroup) {
                JsonObject categoryGroup = new JsonObject();
                CategoryGroup group = (CategoryGroup) node;
                // Passing Category.class and ProductLeaf.class makes the context serialize with
                // that declared type rather than looking up the runtime class.
                categoryGroup.add("category", serializationContext.serialize(group.getCategory(), Category.class));
                categoryGroup.add("items", serializeCategoryTree(group.getItems(), serializationContext));
                serializedArray.add(categoryGroup);
            } else if (node instanceof ProductLeaf) {
                JsonElement serializedProduct = serializationContext.serialize(node, ProductLeaf.class);
                serializedArray.add(serializedProduct);
            }
        }
        return serializedArray;
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // The cast is unchecked: a non-List src throws ClassCastException here, and a List holding
        // other element types throws once the loop reads an element.
        return serializeCategoryTree((List<CategoryNode>) src, context);
    }
}
