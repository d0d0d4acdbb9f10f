/*
 * Describes the fee attached to a payment method: an optional total price, a hint text, a
 * quick-checkout text and layout blocks. The has* text checks treat null and whitespace-only
 * strings as absent. Parceling writes the price, the two strings, then a presence byte and the
 * blocks. The protected Parcel constructor, reached through PaymentFeeCreator, reads them back in
 * that order.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.rendavia.mticket.common.ListUtils;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.modelutils.ProductBlockUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PaymentFee implements Parcelable {

    private BigDecimal total_price;
    private String hint_text;
    private String quick_checkout;
    private List<LayoutBlock> layout_blocks;

    protected PaymentFee(Parcel in) {
        // The BigDecimal goes through writeValue and readValue, so a null price survives the round
        // trip, and the result must be cast.
        total_price = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        hint_text = in.readString();
        quick_checkout = in.readString();

        // Presence byte 1 restores the list; any other value leaves it null, matching the 0 the
        // writer emits for a null list.
        if (in.readByte() == 1) {
            layout_blocks = new ArrayList<LayoutBlock>();
            in.readList(layout_blocks, LayoutBlock.class.getClassLoader());
        } else {
            layout_blocks = null;
        }
    }

    public BigDecimal getTotalPrice() {
        return total_price;
    }

    public String getQuickCheckout() {
        return quick_checkout;
    }

    public boolean hasQuickCheckoutText() {
        return quick_checkout != null && TextUtils.isGraphic(quick_checkout);
    }

    public boolean hasTotalPrice() {
        return total_price != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(total_price);
        dest.writeString(hint_text);
        dest.writeString(quick_checkout);

        if (layout_blocks == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(layout_blocks);
        }
    }

    public static final Parcelable.Creator<PaymentFee> CREATOR = new PaymentFeeCreator();

    public String getHintText() {
        return hint_text;
    }

    public boolean hasLayoutBlocks() {
        return !ListUtils.isEmpty(layout_blocks);
    }

    public boolean hasHintText() {
        return hint_text != null && TextUtils.isGraphic(hint_text);
    }

    public List<LayoutBlock> getLayoutBlocks() {
        return layout_blocks;
    }

    /**
     * false returns layout_blocks unchanged, possibly null. true returns
     * ProductBlockUtils.filterLayoutBlocks with false as its second argument, unlike Payment,
     * which passes true.
     */
    public List<LayoutBlock> getFilteredLayoutBlocks(boolean hiddenFieldsBehavior) {
        return !hiddenFieldsBehavior ? layout_blocks : ProductBlockUtils.filterLayoutBlocks(layout_blocks, false);
    }
}
