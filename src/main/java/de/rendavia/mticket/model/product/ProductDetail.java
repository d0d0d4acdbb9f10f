/*
 * Gson fills the three fields from the update answer; with no setters, values come only from JSON.
 * It implements ProductDetails like Product, so form code can read the title and sections from
 * either class.
 */
package de.rendavia.mticket.model.product;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer to a product update (ProductUpdateRequest): the form of a product that is not in
 * the product list, with its title and layout sections.
 */
public class ProductDetail implements ProductDetails {

    @SerializedName("product_identifier")
    private ProductIdentifier productIdentifier;
    @SerializedName("title")
    private String title;
    @SerializedName("layout_blocks")
    private List<LayoutBlock> sections;

    @Override
    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public List<LayoutBlock> getSections() {
        return sections;
    }
}
