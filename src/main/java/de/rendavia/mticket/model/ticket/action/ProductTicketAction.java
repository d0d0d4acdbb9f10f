/*
 * A ticket action tied to one product, carrying an action code, the cart product, product
 * parameters, layout blocks and a top-seller hash, with Gson mapping three of these from
 * snake_case JSON keys. The rebuy, personal-topseller and favorite-creation flags all come from an
 * exact match on the action code. Instances come either from create, which sets only code, cart
 * product and params, or from ProductTicketActionCreator reading a Parcel. Because of that second
 * path, writeToParcel and the Parcel constructor must keep the same field order.
 */
package de.rendavia.mticket.model.ticket.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import de.rendavia.mticket.common.ParcelUtils;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.ProductParams;

import java.util.ArrayList;
import java.util.List;

public class ProductTicketAction extends TicketAction {

    @Override
    public boolean isFavoriteCreation() {
        // True only when the action code is exactly PRODUCT_EXTERNAL_CREATE_FAVORITE. The match is
        // case-sensitive, and the empty default code matches none of the three flag strings.
        return action.equals("PRODUCT_EXTERNAL_CREATE_FAVORITE");
    }



    /**
     * Shared creator for the Parcel framework; it forwards to the package-private Parcel
     * constructor at the end of this class.
     */
    public static final Parcelable.Creator<ProductTicketAction> CREATOR = new ProductTicketActionCreator();

    /**
     * Action code read by the is-flags below; it is the empty string when nothing sets it.
     */
    private String action = "";
    @SerializedName("request_blocks")
    private CartProduct cartProduct = null;
    private ProductParams params = null;
    @SerializedName("layout_blocks")
    private List<LayoutBlock> layoutBlocks = new ArrayList<>();
    @SerializedName("personal_topseller_hash")
    private String topSellerHash = "";

    /**
     * Factory for actions built in code. layoutBlocks keeps its empty list and topSellerHash its
     * empty string from the field initializers.
     */
    public static ProductTicketAction create(String action, CartProduct cartProduct, ProductParams params) {
        return new ProductTicketAction(action, cartProduct, params);
    }

    @Override
    public boolean isRebuy() {
        return action.equals("PRODUCT_EXTERNAL_REBUY");
    }

    @Override
    public boolean isPersonalTopseller() {
        return action.equals("PRODUCT_EXTERNAL_PERSONAL_TOPSELLER");
    }

    @Override
    public boolean isSingleTicket() {
        // Always true here and always false in TickeosTicketAction, so the base equals never
        // matches across the two types.
        return true;
    }

    @Override
    public String getTopSellerHash() {
        return topSellerHash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof ProductTicketAction)) {
            return false;
        }

        ProductTicketAction that = (ProductTicketAction) o;

        if (action != null ? !action.equals(that.action) : that.action != null) {
            return false;
        }
        if (cartProduct != null ? !cartProduct.equals(that.cartProduct) : that.cartProduct != null) {
            return false;
        }
        if (params != null ? !params.equals(that.params) : that.params != null) {
            return false;
        }
        return layoutBlocks != null ? layoutBlocks.equals(that.layoutBlocks) : that.layoutBlocks == null;
    }

    @Override
    public int hashCode() {
        // 31-multiplier hash over the same four fields that equals compares, so equal actions
        // always get equal hashes; a null field contributes 0.
        int result = action != null ? action.hashCode() : 0;
        result = 31 * result + (cartProduct != null ? cartProduct.hashCode() : 0);
        result = 31 * result + (params != null ? params.hashCode() : 0);
        result = 31 * result + (layoutBlocks != null ? layoutBlocks.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Write order must match the Parcel constructor: action, cartProduct, params,
        // layoutBlocks, topSellerHash.
        dest.writeString(action);
        dest.writeParcelable(cartProduct, flags);
        dest.writeParcelable(params, flags);
        ParcelUtils.writeList(dest, layoutBlocks, flags);
        dest.writeString(topSellerHash);
    }

    private ProductTicketAction(final String action, final CartProduct cartProduct, final ProductParams params) {
        this.action = action;
        this.cartProduct = cartProduct;
        this.params = params;
    }

    /**
     * Dereferences cartProduct without a check, so this needs an action whose cart product is
     * non-null; create does not enforce that.
     */
    public String getCartProductCode() {
        return cartProduct.getCode();
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public CartProduct getCartProduct() {
        return cartProduct;
    }

    public ProductParams getParams() {
        return params;
    }

    public List<LayoutBlock> getLayoutBlocks() {
        return layoutBlocks;
    }

    /**
     * Has the same requirement as getCartProductCode: cartProduct must be set.
     */
    public ProductIdentifier getProductIdentifier() {
        return cartProduct.getProductIdentifier();
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Swapping any two reads
     * would hand later values to the wrong fields.
     */
    ProductTicketAction(final Parcel in) {
        this.action = in.readString();
        this.cartProduct = in.readParcelable(CartProduct.class.getClassLoader());
        this.params = in.readParcelable(ProductParams.class.getClassLoader());
        this.layoutBlocks = ParcelUtils.readList(in, LayoutBlock.class.getClassLoader());
        this.topSellerHash = in.readString();
    }
}
