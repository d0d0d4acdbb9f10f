/*
 * Shows a field as a toggle switch whose value is the string "true" or "false". createViewHolder
 * builds the holder, stores it in switchHolder and passes this type as its click listener. A click
 * clears the error and sends the flipped state through updateValue; bindValue then writes the
 * state into the switch or shows the error. saveState, clearError, addToJson and onItemClicked use
 * switchHolder directly, so createViewHolder must run before them. A required field gets one
 * NegatedValidator with the checkbox message.
 */
package de.rendavia.mticket.view.viewtypes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.validator.NegatedValidator;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.SwitchViewHolder;

import app.galtador.ui.R;

/**
 * A standard toggle switch representation of fields.
 */
public class SwitchViewType extends FieldViewType {
    /**
     * The state key is the class name plus a suffix, passed with this class to getStateKey when
     * the checked flag is saved and restored.
     */
    private static final String checkedStateKey = SwitchViewType.class.getName() + ".TAG_IS_CHECKED";

    private SwitchViewHolder switchHolder;

    /**
     * Creates a new instance.
     *
     * @param formField formField reference to a source FormField with responsibility for this
     *                  ViewType.
     */
    public SwitchViewType(FormField formField) {
        super(formField);

        // The validator is added in the constructor, so it is in place before any value is
        // checked.
        addValidator();
    }


    /**
     * Adds the required validator to this ViewType when this product field is required.
     */
    private void addValidator() {

        // Product field required and a negated required filter is not set yet
        if (isRequired() && getValidators().indexOfType(NegatedValidator.class) < 0) {
            // indexOfType below zero means no NegatedValidator is present yet, so this adds at
            // most one.
            String message = getContext().getString(R.string.validator_checkbox);
            getValidators().add(new NegatedValidator(this, message));
        }

    }


    @Override
    public void saveState(Bundle bundle) {
        bundle.putBoolean(getStateKey(SwitchViewType.class, checkedStateKey), switchHolder.isChecked());
    }

    @Override
    public void setEnabledState(boolean state) {
        // switchHolder is null until createViewHolder runs. The guard lets the enabled state be
        // set before then, and the controls are left unchanged in that case.
        super.setEnabledState(state);
        if (switchHolder != null) {
            switchHolder.setControlsEnabled(state);
        }
    }

    @Override
    public void clearError() {
        super.clearError();
        switchHolder.setErrorVisibility(View.GONE);
        int color = UiHelper.getColor(getContext(), android.R.attr.textColorPrimary);
        if (switchHolder.getLabel() != null) {
            switchHolder.getLabel().setTextColor(color);
        }
    }

    @Override
    protected SwitchViewHolder createViewHolder(final @NonNull LayoutInflater inflater, final @NonNull ProductField productField) {
        final LinearLayout container = (LinearLayout) inflater.inflate(R.layout.tickeos_layoutfield_switch,
                getFormField(), false);
        switchHolder = new SwitchViewHolder(container, this);
        switchHolder.setLabelText(productField.getLabel());

        // A "checked" attribute sets the starting value. For example, checked=true gives
        // updateValue("true", true).
        if (getProductField().getAttributes().has("checked")) {
            updateValue(String.valueOf(getProductField().getAttributes().get("checked").getAsBoolean()), true);
        }

        return switchHolder;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return switchHolder;
    }

    @Override
    public void addToJson(JsonObject data, boolean write, boolean checkDefault) {
        // The write and checkDefault flags are ignored. The current switch state is always
        // written, for example "false" when it is unchecked.
        putValue(data, String.valueOf(switchHolder.isChecked()));
    }

    @Override
    protected void onItemClicked(BaseViewHolder holder) {
        clearError();
        // Flips the state. A checked switch gives updateValue("false", true), and bindValue then
        // unchecks it.
        updateValue(String.valueOf(!switchHolder.isChecked()), true);
    }

    @Override
    protected void bindValue(BaseViewHolder holder, String value, int validationStatus) {
        // With status 1, a non-empty value is parsed by Boolean.parseBoolean: only "true", in any
        // case, checks the switch, and any other text unchecks it. With status 2, the value string
        // is shown as the error text.
        if (validationStatus == 1 && value != null && value.length() > 0) {
            switchHolder.setChecked(Boolean.parseBoolean(value));
        } else if (validationStatus == 2) {
            holder.setErrorVisibility(View.VISIBLE);
            holder.setErrorText(value);
        }
    }


    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isEmpty(boolean force) {
        // With force set, the switch never counts as empty. Without it, Boolean.valueOf is true
        // only for "true" in any case. So "false" or a null value counts as empty, which the
        // NegatedValidator relies on for required switches.
        if (force) {
            return false;
        }

        return !Boolean.valueOf(getValue(force));
    }

    @Override
    public void reset() {
    }

    @Override
    public void restoreState(Bundle state) {
        // A missing key reads as false. The value is stored first, then bound with status 1.
        // "false" is non-empty, so the switch is explicitly unchecked.
        final boolean wasChecked = state.getBoolean(getStateKey(SwitchViewType.class, checkedStateKey));
        setValue(String.valueOf(wasChecked));
        bindValue(this.switchHolder, String.valueOf(wasChecked), 1);
    }
}
