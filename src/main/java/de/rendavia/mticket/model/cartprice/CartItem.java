/*
 * Models a non-product cart entry sent with a price request and echoed back by the backend with
 * its id, redemption options and a confirmation flag.
 */
package de.rendavia.mticket.model.cartprice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A cart entry that is not a product, such as a voucher. A voucher the user typed carries only its
 * code; the backend answers with its id and the products it can be redeemed for.
 */
public class CartItem {

    @SerializedName("id")
    private String itemId;
    @SerializedName("voucher_code")
    private String voucherCode;
    @SerializedName("options")
    private List<CartPriceOption> options;
    @SerializedName("requires_confirmation")
    private boolean requiresConfirmation;

    /**
     * Only the code is set, so itemId and options stay null and requiresConfirmation stays false
     * until Gson fills them from an answer.
     */
    public CartItem(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public String getItemId() {
        return itemId;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public List<CartPriceOption> getOptions() {
        return options;
    }

    public boolean isRequiresConfirmation() {
        return requiresConfirmation;
    }
}
