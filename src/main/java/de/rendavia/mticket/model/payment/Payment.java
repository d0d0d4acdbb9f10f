/*
 * Models one payment method as the app receives it: identity, display data (name, logos, colors,
 * hint texts), capability flags, an optional fee, layout blocks, a form and init parameters. Most
 * members are plain getters. The has* text checks use TextUtils.isGraphic, so null, empty and
 * whitespace-only strings count as absent. hasAlwaysCondition and getFilteredLayoutBlocks look
 * into the layout blocks through ProductBlockConditionUtils and ProductBlockUtils. Instances cross
 * Android components as Parcelables, so writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.rendavia.mticket.common.ListUtils;
import de.rendavia.mticket.model.PaymentForm;
import de.rendavia.mticket.model.payment.app.PaymentInitParameters;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.modelutils.ProductBlockConditionUtils;
import de.rendavia.mticket.modelutils.ProductBlockUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Payment implements Parcelable {

    private String id;
    private String method;
    private String provider;
    private String name;
    private String logo_resource_identifier;
    private String logo_resource_identifier_quickcheckout;
    private String logo_url;
    private boolean quick_checkout_supported;
    private String hint_text;
    private PaymentFee fee;
    private List<LayoutBlock> layout_blocks;
    private PaymentForm form;
    private boolean has_additional_step = false;
    private List<String> needed_features;
    private boolean stored;
    private boolean storable;
    private boolean storable_standalone;
    private boolean customer_default = false;
    private boolean system_default = false;
    private String type;
    private boolean deletable;
    private boolean default_settable;
    private String hint_text_for_anonymous_quick_checkout;
    private String tint_color;
    private String text_color;
    /**
     * Starts true, so a Payment made with the no-arg constructor stays selectable unless the field
     * is set another way. The Parcel constructor overwrites it from the last byte.
     */
    private boolean selectable = true;
    private PaymentInitParameters init_parameters;

    public Payment() {
    }

    /**
     * Returns true at the first field, in any block, whose condition passes
     * ProductBlockConditionUtils.isValidCondition and equals "always". A null block list or a null
     * field list is walked as empty, so a Payment without blocks yields false. Example: blocks [A
     * with field x, condition "always"] gives true if x passes the validity check, otherwise
     * false.
     */
    public boolean hasAlwaysCondition() {
        List<LayoutBlock> layoutBlocks = layout_blocks == null ? Collections.<LayoutBlock>emptyList() : layout_blocks;
        for (LayoutBlock block : layoutBlocks) {
            List<ProductField> fields = block.getFields();
            if (fields == null) {
                fields = Collections.emptyList();
            }
            for (ProductField field : fields) {
                if (ProductBlockConditionUtils.isValidCondition(field) && "always".equals(field.getCondition())) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getHintText() {
        return hint_text;
    }

    public String getId() {
        return id;
    }

    public String getLogoResourceIdentifier() {
        return logo_resource_identifier;
    }

    public String getLogoResourceIdentifierQuickCheckout() {
        return logo_resource_identifier_quickcheckout;
    }

    public String getLogoUrl() {
        return logo_url;
    }

    public String getName() {
        return name;
    }

    public String getTextColor() {
        return text_color;
    }

    public String getTintColor() {
        return tint_color;
    }

    /**
     * True only when text_color holds at least one graphic character; null, "" and "   " all give
     * false. hasTintColor applies the same test to tint_color.
     */
    public boolean hasTextColor() {
        return text_color != null && TextUtils.isGraphic(text_color);
    }

    public boolean hasTintColor() {
        return tint_color != null && TextUtils.isGraphic(tint_color);
    }

    public String getType() {
        return type;
    }

    public boolean isCustomerDefault() {
        return customer_default;
    }

    public boolean isDefaultSettable() {
        return default_settable;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean isQuickCheckoutSupported() {
        return quick_checkout_supported;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Reports the storable flag; there is no separate addable field.
     */
    public boolean isAddable() {
        return storable;
    }

    public String getProvider() {
        return provider;
    }

    public boolean isStorableStandalone() {
        return storable_standalone;
    }

    public boolean isStored() {
        return stored;
    }

    public boolean isSystemDefault() {
        return system_default;
    }

    /**
     * Prints only id, method, provider, name, logo_resource_identifier, hint_text, layout_blocks,
     * the stored/storable/default flags, has_additional_step and type. Fee, form, colors and init
     * parameters are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Payment [id=").append(id).append(", method=").append(method).append(", provider=")
                .append(provider).append(", name=").append(name).append(", logo_resource_identifier=")
                .append(logo_resource_identifier).append(", hint_text=").append(hint_text)
                .append(", layout_blocks=").append(layout_blocks).append(", has_additional_step=")
                .append(has_additional_step).append(", stored=").append(stored).append(", storable=")
                .append(storable).append(", storable_standalone=").append(storable_standalone)
                .append(", customer_default=").append(customer_default).append(", system_default=")
                .append(system_default).append(", type=").append(type).append("]");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one. Adding or
     * reordering a write without the matching read shifts every later value. Booleans go out as
     * one byte: 1 for true, 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(method);
        dest.writeString(provider);
        dest.writeString(name);
        dest.writeString(logo_resource_identifier);
        dest.writeString(logo_resource_identifier_quickcheckout);
        dest.writeString(logo_url);
        dest.writeByte((byte) (quick_checkout_supported ? 0x01 : 0x00));
        dest.writeString(hint_text);
        dest.writeParcelable(fee, flags);

        // Each list is preceded by a presence byte (0 = null, 1 = list follows), so the reader can
        // restore null instead of an empty list. needed_features uses the same scheme.
        if (layout_blocks == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(layout_blocks);
        }

        dest.writeValue(form);
        dest.writeByte(has_additional_step ? (byte) 0x01 : (byte) 0x00);

        if (needed_features == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(needed_features);
        }

        dest.writeByte((byte) (stored ? 0x01 : 0x00));
        dest.writeByte((byte) (storable ? 0x01 : 0x00));
        dest.writeByte((byte) (storable_standalone ? 0x01 : 0x00));
        dest.writeByte((byte) (customer_default ? 0x01 : 0x00));
        dest.writeByte((byte) (system_default ? 0x01 : 0x00));
        dest.writeString(type);
        dest.writeByte((byte) (deletable ? 0x01 : 0x00));
        dest.writeByte((byte) (default_settable ? 0x01 : 0x00));
        dest.writeString(hint_text_for_anonymous_quick_checkout);
        dest.writeString(tint_color);
        dest.writeString(text_color);
        // init_parameters and then selectable close the stream, and the constructor reads them
        // last in this order.
        dest.writeParcelable(init_parameters, flags);
        dest.writeByte(selectable ? (byte) 0x01 : (byte) 0x00);
    }

    /**
     * Android reads this static field to rebuild Payment objects; PaymentMethodCreator delegates
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<Payment> CREATOR = new PaymentMethodCreator();

    public PaymentFee getFee() {
        return fee;
    }

    public boolean hasFee() {
        return fee != null;
    }

    public boolean hasHintText() {
        return hint_text != null && TextUtils.isGraphic(hint_text);
    }

    public boolean hasHintTextForAnonymousQuickCheckout() {
        return hint_text_for_anonymous_quick_checkout != null
                && TextUtils.isGraphic(hint_text_for_anonymous_quick_checkout);
    }

    public boolean hasForm() {
        return form != null;
    }

    public boolean hasLayoutBlocks() {
        return !ListUtils.isEmpty(layout_blocks);
    }

    public List<LayoutBlock> getLayoutBlocks() {
        return layout_blocks;
    }

    public List<String> getNeededFeatures() {
        return needed_features;
    }

    /**
     * With false, returns the layout_blocks list itself, possibly null. With true, returns
     * ProductBlockUtils.filterLayoutBlocks on that list with true as the second argument, whereas
     * PaymentFee passes false.
     */
    public List<LayoutBlock> getFilteredLayoutBlocks(boolean hiddenFieldsBehavior) {
        return !hiddenFieldsBehavior ? layout_blocks :
                ProductBlockUtils.filterLayoutBlocks(layout_blocks, true);
    }

    public PaymentForm getForm() {
        return form;
    }

    public boolean hasAdditionalStep() {
        return has_additional_step;
    }

    public PaymentInitParameters getInitParameters() {
        return init_parameters;
    }

    public String getHintTextForAnonymousQuickCheckout() {
        return hint_text_for_anonymous_quick_checkout;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any nonzero byte counts as true.
     */
    public Payment(Parcel in) {
        id = in.readString();
        method = in.readString();
        provider = in.readString();
        name = in.readString();
        logo_resource_identifier = in.readString();
        logo_resource_identifier_quickcheckout = in.readString();
        logo_url = in.readString();
        quick_checkout_supported = in.readByte() != 0x00;

        hint_text = in.readString();
        fee = in.readParcelable(PaymentFee.class.getClassLoader());

        // Presence byte 1 means a list follows; otherwise the field is set to null, mirroring the
        // writer.
        if (in.readByte() == 0x01) {
            layout_blocks = new ArrayList<LayoutBlock>();
            in.readList(layout_blocks, LayoutBlock.class.getClassLoader());
        } else {
            layout_blocks = null;
        }

        // readValue returns an Object, so the result is cast back to PaymentForm.
        form = (PaymentForm) in.readValue(PaymentForm.class.getClassLoader());
        has_additional_step = in.readByte() != 0x00;
        if (in.readByte() == 0x01) {
            needed_features = new ArrayList<String>();
            in.readList(needed_features, String.class.getClassLoader());
        } else {
            needed_features = null;
        }

        stored = in.readByte() != 0x00;
        storable = in.readByte() != 0x00;
        storable_standalone = in.readByte() != 0x00;
        customer_default = in.readByte() != 0x00;
        system_default = in.readByte() != 0x00;
        type = in.readString();
        deletable = in.readByte() != 0x00;
        default_settable = in.readByte() != 0x00;
        hint_text_for_anonymous_quick_checkout = in.readString();
        tint_color = in.readString();
        text_color = in.readString();
        init_parameters = in.readParcelable(PaymentInitParameters.class.getClassLoader());
        selectable = in.readByte() != 0x00;
    }
}
