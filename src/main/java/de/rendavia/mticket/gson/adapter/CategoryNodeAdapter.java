/*
 * Rebuilds a category tree node by node, deciding on the members present. For a group, each item
 * is handed back to the context as a CategoryNode, so nested groups come back through this method
 * whenever it is the adapter bound to CategoryNode.
 */
package de.rendavia.mticket.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.category_tree.CategoryGroup;
import de.rendavia.mticket.model.product.category_tree.CategoryNode;
import de.rendavia.mticket.model.product.category_tree.ProductLeaf;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads one node of a category tree the app wrote itself (CategoryTreeSerializer and
 * ProductCatalog.categoriesToJson): a group {"category": {...}, "items": [...]} or a leaf
 * {"productIdentifier": {...}}. Anything else yields null.
 */
public class CategoryNodeAdapter implements JsonDeserializer {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		if (!json.isJsonObject()) {
			return null;
		}
		JsonObject object = json.getAsJsonObject();
		// "category" is checked first, so an object that has both "category" and
		// "productIdentifier" becomes a group.
		if (object.has("category")) {
			Category category = context.deserialize(object.get("category"), Category.class);
			CategoryGroup group = new CategoryGroup(category);
			// A missing or non-array "items" leaves the group with no items added.
			if (object.has("items") && object.get("items").isJsonArray()) {
				List<CategoryNode> items = new ArrayList<>();
				for (JsonElement item : object.getAsJsonArray("items")) {
					CategoryNode node = context.deserialize(item, CategoryNode.class);
					// Items that the context returns as null are dropped rather than kept as
					// holes.
					if (node != null) {
						items.add(node);
					}
				}
				// All items are added in one call, in the order of the JSON array.
				group.addItems(items);
			}
			return group;
		} else if (object.has("productIdentifier")) {
			ProductIdentifier identifier = context.deserialize(object.get("productIdentifier"), ProductIdentifier.class);
			return new ProductLeaf(identifier);
		}
		return null;
	}

}
