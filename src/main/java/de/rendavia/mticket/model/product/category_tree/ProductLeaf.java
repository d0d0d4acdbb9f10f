/*
 * Leaf of the category tree that holds a product identifier and, once
 * CategoryTreeUtils.attachProducts finds a match, the loaded Product; the package-private setter
 * limits attaching to code in this package.
 */
package de.rendavia.mticket.model.product.category_tree;

import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;

public class ProductLeaf implements CategoryNode {

    private ProductIdentifier productIdentifier;
    private Product baseProduct;

    public ProductLeaf(ProductIdentifier productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    void setBaseProduct(Product baseProduct) {
        this.baseProduct = baseProduct;
    }

    public Product getBaseProduct() {
        return baseProduct;
    }
}
