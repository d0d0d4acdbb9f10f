/*
 * Turns a ProductField into a view: the field's type string picks a FieldViewType, whose inflated
 * row becomes this layout's child, and the view type's visibility decides whether the field is
 * shown. Value changes flow from the view type through notifyValueChanged, first to the block's
 * refresh and then to the registered listeners. The enabled state comes from setDisabled. Activity
 * results and field actions pass between the view type and the host fragment.
 */
package de.rendavia.mticket.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.behavior.TConnectRevokeBehavior;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewtypes.CheckboxViewType;
import de.rendavia.mticket.view.viewtypes.ContactPickerViewType;
import de.rendavia.mticket.view.viewtypes.CountedViewType;
import de.rendavia.mticket.view.viewtypes.CustomerCreditViewType;
import de.rendavia.mticket.view.viewtypes.DateNumberFieldViewType;
import de.rendavia.mticket.view.viewtypes.DateSliderViewType;
import de.rendavia.mticket.view.viewtypes.DateSliderViewType2;
import de.rendavia.mticket.view.viewtypes.DefaultDisplayViewType;
import de.rendavia.mticket.view.viewtypes.DisplayLinkViewType;
import de.rendavia.mticket.view.viewtypes.DisplayTextViewType;
import de.rendavia.mticket.view.viewtypes.FieldViewType;
import de.rendavia.mticket.view.viewtypes.HeadlineViewType;
import de.rendavia.mticket.view.viewtypes.HtmlTextViewType;
import de.rendavia.mticket.view.viewtypes.IconViewType;
import de.rendavia.mticket.view.viewtypes.ImageViewType;
import de.rendavia.mticket.view.viewtypes.LinkTextViewType;
import de.rendavia.mticket.view.viewtypes.LocationViewType;
import de.rendavia.mticket.view.viewtypes.ProductVoucherViewType;
import de.rendavia.mticket.view.viewtypes.ProfileImageViewType;
import de.rendavia.mticket.view.viewtypes.SingleChoiceViewType;
import de.rendavia.mticket.view.viewtypes.SwitchViewType;
import de.rendavia.mticket.view.viewtypes.TextFieldViewType;
import de.rendavia.mticket.view.viewtypes.TicketUserViewType;
import de.rendavia.mticket.view.viewtypes.ViewTypeEmpty;
import de.rendavia.mticket.view.viewtypes.ViewTypeNumber;
import de.rendavia.mticket.view.viewtypes.ViewTypeNumberInput;
import de.rendavia.mticket.view.viewtypes.ViewTypePassword;
import de.rendavia.mticket.view.viewtypes.ViewTypePaymentChoice;
import de.rendavia.mticket.view.viewtypes.ViewTypeStoredValue;
import de.rendavia.mticket.view.viewtypes.ViewTypeSubProductMultiple;
import de.rendavia.mticket.view.viewtypes.VoucherRemoveViewType;
import de.rendavia.mticket.view.viewtypes.ZoneViewType;

import java.util.ArrayList;
import java.util.List;

/**
 * One form field: the view around the view type made for its ProductField. The field's row is
 * inflated into this layout; its block is the form it is part of.
 */
public class FormField extends LinearLayout {

    /**
     * Told whenever the value of a field changes.
     */
    public interface FieldListener {
        /**
         * Called after the form's visibility has already been refreshed for the change.
         */
        void onFieldChanged(FormField field);
    }

    /**
     * A field that holds the zones a product is valid in (see ProductFieldHandler).
     */
    public interface ZoneSelection {
        void refreshProduct(Product product);
    }

    private final BaseFragment host;
    private final ProductField productField;
    private final FieldBlock form;
    /**
     * Kept in insertion order, without duplicates or nulls; see addListener.
     */
    private final ArrayList<FieldListener> listeners = new ArrayList<>();
    /**
     * Created once in the constructor and never replaced, and createViewType returns a new object
     * in every branch, so this is non-null everywhere except while createViewType runs.
     */
    private final FieldViewType viewType;
    /**
     * Set only through setDisabled; FieldListBuilder.setLoading reads it to restore the enabled
     * state after loading.
     */
    private boolean disabled;

    /**
     * @param context      the context to inflate in
     * @param host         the fragment that shows the form
     * @param productField the field's definition
     * @param form         the block the field is part of, or null
     */
    public FormField(Context context, BaseFragment host, ProductField productField, FieldBlock form) {
        super(context);
        setOrientation(VERTICAL);
        this.host = host;
        this.productField = productField;
        this.form = form;
        // The view type is built first because inflate and refresh both use it; the view type
        // constructors receive this field while viewType is still null.
        this.viewType = createViewType(productField.getType());
        BaseViewHolder holder = this.viewType.inflate(LayoutInflater.from(context));
        // A null holder means the view type draws nothing; the field then has no child and
        // isDisplayable is false.
        if (holder != null) {
            addView(holder.getContainer());
        }
        refresh();
    }

    /**
     * The view type for a field type; an unknown type gets an empty field.
     */
    private FieldViewType createViewType(String type) {
        // A null type would make the string switch throw, so it is mapped to the empty string and
        // ends in the default branch with a warning.
        if (type == null) {
            type = "";
        }
        switch (type) {
            case "text":
                return new TextFieldViewType(this);
            case "number":
                return new ViewTypeNumber(this);
            case "number_input":
                return new ViewTypeNumberInput(this);
            case "password":
                return new ViewTypePassword(this);
            case "display_text":
                return new DisplayTextViewType(this);
            case "display":
                return new DefaultDisplayViewType(this);
            case "button":
                // the backend's one button, "tconnect_revoke", acts through the revoke behavior
                DisplayTextViewType button = new DisplayTextViewType(this);
                button.setBehavior(new TConnectRevokeBehavior());
                return button;
            case "headline":
                return new HeadlineViewType(this);
            case "icon":
                return new IconViewType(this);
            case "image":
                return new ImageViewType(this);
            case "customer_credit":
                return new CustomerCreditViewType(this);
            case "display_link":
                return new DisplayLinkViewType(this);
            case "checkbox":
                return new CheckboxViewType(this);
            case "switch":
                return new SwitchViewType(this);
            case "link_text":
                return new LinkTextViewType(this);
            case "html_text":
                return new HtmlTextViewType(this);
            case "single_choice":
                return new SingleChoiceViewType(this);
            case "counted":
                return new CountedViewType(this);
            case "date":
                return new DateSliderViewType(this);
            case "date_slider":
                return new DateSliderViewType2(this);
            case "date_number":
                return new DateNumberFieldViewType(this);
            case "zones":
                return new ZoneViewType(this);
            case "location":
                return new LocationViewType(this);
            case "profile_image":
                return new ProfileImageViewType(this);
            case "contact_picker":
                return new ContactPickerViewType(this);
            case "ticket_user":
                return new TicketUserViewType(this, true);
            case "payment_choice":
                return new ViewTypePaymentChoice(this);
            case "voucher":
                return new ProductVoucherViewType(this);
            case "voucher_remove":
                return new VoucherRemoveViewType(this);
            case "product":
                return new ViewTypeSubProductMultiple(this);
            case "stored":
                return new ViewTypeStoredValue(this);
            // "empty" gives the same view type as an unknown type, but without the warning.
            case "empty":
                return new ViewTypeEmpty(this);
            default:
                LogCat.w("FormField", "unknown field type " + type);
                return new ViewTypeEmpty(this);
        }
    }

    public void addListener(FieldListener listener) {
        // contains compares with equals, so a listener added twice is still called only once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The listeners of this field; a field built inside this one passes them on.
     */
    public List<FieldListener> getProductContext() {
        // Returns the live listener list itself, so changes to it affect who is told.
        return listeners;
    }

    /**
     * Re-evaluates the visibility of the fields of the form and tells the listeners.
     */
    public void notifyValueChanged() {
        // Inside a block, the whole block is refreshed so every field of it re-evaluates its
        // visibility after the change; a field without a block refreshes only itself.
        if (form != null) {
            form.refresh();
        } else {
            refresh();
        }
        // The loop runs over a copy, so a listener may add or remove listeners during the call
        // without a ConcurrentModificationException.
        for (FieldListener listener : new ArrayList<>(listeners)) {
            listener.onFieldChanged(this);
        }
    }

    /**
     * Shows the field when its visibility condition holds, hides it otherwise.
     */
    public void refresh() {
        if (viewType == null) {
            // still being built
            return;
        }
        // GONE rather than INVISIBLE, so a hidden field takes no space in the form.
        setVisibility(isHidden() ? View.GONE : View.VISIBLE);
    }

    public FieldViewType getViewType() {
        return viewType;
    }

    /**
     * The same as getViewType.
     */
    public FieldViewType getFieldType() {
        return getViewType();
    }

    public ProductField getProductField() {
        return productField;
    }

    public FieldBlock getForm() {
        return form;
    }

    public BaseFragment getHost() {
        return host;
    }

    /**
     * The field's name (its identifier in the definition).
     */
    public String getIdentifier() {
        return productField.getName();
    }

    public boolean isRequired() {
        // Requiredness is decided by the view type alone, not by this field's hidden or disabled
        // state.
        return viewType.isRequired();
    }

    /**
     * A field whose view type draws no view is not shown.
     */
    public boolean isDisplayable() {
        // Zero children when inflate returned no holder, since the constructor is where the row is
        // added.
        return getChildCount() > 0;
    }

    /**
     * True while the field's visibility condition does not hold.
     */
    public boolean isHidden() {
        // Delegates to the view type's isVisible, so the result does not depend on the View
        // visibility that refresh sets.
        return !viewType.isVisible();
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        // The view type is switched right away; setLoading can override this for a while but
        // restores it from the flag.
        viewType.setEnabledState(!disabled);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The view type receives every result given to this field, whatever the request code.
        viewType.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands an action of this field's view type to the host.
     */
    public void performFieldAction(String action, FieldViewType fieldViewType) {
        // Without a host fragment, the action is dropped silently.
        if (host != null) {
            host.performFieldAction(action, fieldViewType);
        }
    }
}
