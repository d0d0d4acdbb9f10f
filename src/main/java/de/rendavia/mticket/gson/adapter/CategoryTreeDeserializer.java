/*
 * Gson deserializer that turns a JSON array describing the product category tree into app-side
 * CategoryNode objects. Each element is first deserialized through the Gson context as a
 * TickeosModel and then mapped: products become ProductLeaf nodes, categories become CategoryGroup
 * nodes whose nested "items" array is parsed recursively. The context from the current deserialize
 * call is kept in a field for the recursive helper, so parseCategoryTree needs deserialize to have
 * stored it first.
 */
package de.rendavia.mticket.gson.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import de.rendavia.mticket.model.product.category_tree.CategoryGroup;
import de.rendavia.mticket.model.product.category_tree.CategoryNode;
import de.rendavia.mticket.model.product.category_tree.ProductLeaf;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;
import de.rendavia.mticket.model.product.category_tree.app_models.CategoryIdentifier;
import de.rendavia.mticket.model.product.category_tree.app_models.ResourceIdentifier;
import de.rendavia.mticket.model.product.category_tree.tickeos_models.TickeosCategory;
import de.rendavia.mticket.model.product.category_tree.tickeos_models.TickeosCategoryInfo;
import de.rendavia.mticket.model.product.category_tree.tickeos_models.TickeosModel;
import de.rendavia.mticket.model.product.category_tree.tickeos_models.TickeosProduct;
import de.rendavia.mticket.model.product.category_tree.tickeos_models.TickeosResourceIdentifier;
import de.rendavia.mticket.model.product.ProductIdentifier;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CategoryTreeDeserializer implements JsonDeserializer {

    /**
     * Set anew at the start of each deserialize call and read at every recursion level.
     */
    private JsonDeserializationContext context;

    /**
     * Parses category tree
     *
     * @param items Category tree JSON array
     * @return List of parsed CategoryNode
     */
    private List<CategoryNode> parseCategoryTree(JsonArray items) {
        List<CategoryNode> parsedItems = new ArrayList<>();
        for (JsonElement item : items) {
            // The subtype returned depends on how the context handles TickeosModel; elements that
            // map to neither a product nor a category are dropped.
            TickeosModel model = this.context.deserialize(item, TickeosModel.class);
            if (model instanceof TickeosProduct) {
                ProductIdentifier productIdentifier = ((TickeosProduct) model).getProductIdentifier();
                ProductLeaf productLeaf = new ProductLeaf(productIdentifier);
                parsedItems.add(productLeaf);
            } else if (model instanceof TickeosCategory) {
                // Map Tickeos model to app model
                TickeosCategory tickeosCategory = (TickeosCategory) model;
                TickeosCategoryInfo categoryIdentifier = tickeosCategory.getCategoryIdentifier();
                String id = categoryIdentifier.getId();
                String type = categoryIdentifier.getType();
                CategoryIdentifier identifier = new CategoryIdentifier(id, type);
                String categoryName = tickeosCategory.getCategoryName();
                String categoryDescription = tickeosCategory.getCategoryDescription();

                // The resource identifier is optional; a category without one gets a null
                // ResourceIdentifier.
                ResourceIdentifier resourceIdentifier = null;
                if (tickeosCategory.getResourceIdentifier() != null) {
                    TickeosResourceIdentifier tickeosResourceIdentifier = tickeosCategory.getResourceIdentifier();
                    String resourceType = tickeosResourceIdentifier.getType();
                    String path = tickeosResourceIdentifier.getPath();
                    resourceIdentifier = new ResourceIdentifier(resourceType, path);
                }

                Category category = new Category(identifier, categoryName, categoryDescription, resourceIdentifier);
                CategoryGroup categoryGroup = new CategoryGroup(category);
                // Children are read from the raw JSON item, not from the mapped model; e.g.
                // [{category A, items:[product P]}] gives one CategoryGroup holding one
                // ProductLeaf, while a category without "items" gets no children added.
                if (item.getAsJsonObject().has("items")) {
                    JsonArray categoryItems = item.getAsJsonObject().get("items").getAsJsonArray();
                    categoryGroup.addItems(parseCategoryTree(categoryItems));
                }
                parsedItems.add(categoryGroup);
            }
        }
        return parsedItems;
    }


    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        this.context = context;
        // A root element that is not an array makes getAsJsonArray throw.
        return parseCategoryTree(json.getAsJsonArray());
    }

}
