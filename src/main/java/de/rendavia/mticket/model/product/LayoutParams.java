/*
 * Holds a layout-blocks JSON object and product params under their serialized JSON keys, and
 * toString renders the whole object as JSON through the shared Gson instance.
 */
package de.rendavia.mticket.model.product;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import de.rendavia.mticket.common.GsonProvider;

public class LayoutParams {

    @SerializedName("layout_blocks")
    private JsonObject layoutBlocks;
    @SerializedName("params")
    private ProductParams params;

    public LayoutParams() {
    }

    public void setLayoutBlocks(JsonObject layoutBlocks) {
        this.layoutBlocks = layoutBlocks;
    }

    /**
     * Sets only params, so layoutBlocks stays null until setLayoutBlocks is called.
     */
    public LayoutParams(ProductParams params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return GsonProvider.getGson().toJson(this);
    }
}
