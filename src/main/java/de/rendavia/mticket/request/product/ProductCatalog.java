/*
 * Holds the products and the category tree returned by the product endpoints. Gson fills it
 * through the no-argument constructor, or it can be built directly from two lists.
 */
package de.rendavia.mticket.request.product;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.category_tree.CategoryNode;

import java.util.List;

public class ProductCatalog {

    private List<Product> products;
    private List<CategoryNode> categories;

    public ProductCatalog() {
    }

    public List<CategoryNode> getCategories() {

        return categories;
    }

    public List<Product> getProducts() {

        return products;
    }

    public ProductCatalog(List<Product> products, List<CategoryNode> categories) {
        this.products = products;
        this.categories = categories;
    }

    /**
     * Only the categories are serialized; a null list produces the JSON text null.
     */
    public String categoriesToJson() {
        return GsonProvider.getGson().toJson(categories);
    }
}
