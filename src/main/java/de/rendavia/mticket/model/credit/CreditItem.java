/*
 * Gson model of one customer credit, read from snake_case keys through SerializedName; nothing
 * changes the fields after parsing.
 */
package de.rendavia.mticket.model.credit;

import com.google.gson.annotations.SerializedName;
import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * A credit the customer holds, such as a prepaid trip: its name, description, price text and the
 * product it can be redeemed for (null when it is tied to none).
 */
public class CreditItem {

    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("price")
    private String price;
    @SerializedName("product_identifier")
    private ProductIdentifier productIdentifier;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }
}
