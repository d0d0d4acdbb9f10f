/*
 * Builds a ProductCatalog from either of two shapes. An array goes straight to readCategories. An
 * object gives a product list read through the context, and its "categories" member goes to
 * readCategories. readCategories sends entries with a "type" member through
 * GsonProvider.CATEGORY_LIST_TYPE and all other entries through CategoryNode. The result keeps the
 * input order.
 */
package de.rendavia.mticket.gson.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.category_tree.CategoryNode;
import de.rendavia.mticket.request.product.ProductCatalog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a product catalog. An object is the backend answer {"products": [...], "categories":
 * [...]}; a bare array is a category list the app stored (ProductCatalog.categoriesToJson) and
 * gives a catalog without products. Category entries with a "type" member are backend entries
 * (CategoryTreeDeserializer); the others are nodes the app wrote (CategoryNodeAdapter).
 */
public class ProductCatalogAdapter implements JsonDeserializer {

	/**
	 * The runtime type is List<Product>, so the context applies the Product adapter to each
	 * element.
	 */
	private static final Type PRODUCT_LIST_TYPE = TypeToken.getParameterized(List.class, Product.class).getType();

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		if (json.isJsonNull()) {
			return null;
		}
		if (json.isJsonArray()) {
			return new ProductCatalog(null, readCategories(json.getAsJsonArray(), context));
		}
		if (!json.isJsonObject()) {
			throw new JsonParseException("Expected product catalog, found " + json);
		}
		JsonObject object = json.getAsJsonObject();
		List<Product> products = null;
		// An absent or null member leaves products null, while an empty array gives an empty list.
		if (!GsonProvider.isJsonNull(object.get("products"))) {
			products = context.deserialize(object.get("products"), PRODUCT_LIST_TYPE);
		}
		List<CategoryNode> categories = null;
		if (!GsonProvider.isJsonNull(object.get("categories"))) {
			categories = readCategories(object.getAsJsonArray("categories"), context);
		}
		return new ProductCatalog(products, categories);
	}

	private List<CategoryNode> readCategories(JsonArray items, JsonDeserializationContext context) {
		List<CategoryNode> categories = new ArrayList<>();
		for (JsonElement item : items) {
			if (item.isJsonObject() && item.getAsJsonObject().has("type")) {
				// The backend entry is wrapped in a one-element array because it is read through a
				// list type. All nodes that come back are appended at this entry's position.
				JsonArray single = new JsonArray();
				single.add(item);
				List<CategoryNode> nodes = context.deserialize(single, GsonProvider.CATEGORY_LIST_TYPE);
				categories.addAll(nodes);
			} else {
				CategoryNode node = context.deserialize(item, CategoryNode.class);
				// Nodes that come back null are skipped.
				if (node != null) {
					categories.add(node);
				}
			}
		}
		return categories;
	}

}
