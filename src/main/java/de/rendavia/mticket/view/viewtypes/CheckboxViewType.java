/*
 * Shows a form field as a checkbox and keeps its state as the string "true" or "false" in the base
 * field's value. createViewHolder inflates the layout, stores the holder in checkBox and seeds the
 * value from the content key "checked". A tap toggles that value, and bindValue pushes it into the
 * holder. saveState and restoreState carry the checked flag across a Bundle, and addToJson writes
 * it as a JSON boolean. Most methods dereference checkBox, so createViewHolder must run before
 * them.
 */
package de.rendavia.mticket.view.viewtypes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.validator.NegatedValidator;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.CheckBoxViewHolder;

import app.galtador.ui.R;

public class CheckboxViewType extends FieldViewType {
    /**
     * Prefixing the class name keeps this Bundle key from colliding with state keys of other field
     * types.
     */
    private static final String CHECKED_KEY = CheckboxViewType.class.getName() + ".IS_CHECKED";
    private CheckBoxViewHolder checkBox;

    public CheckboxViewType(FormField field) {
        super(field);
        addValidator();
    }

    private void addValidator() {
        // indexOfType returns a negative index when no NegatedValidator is present, so a required
        // field gets exactly one, carrying the checkbox error string.
        if (isRequired() && getValidators().indexOfType(NegatedValidator.class) < 0) {
            String errorMessage = getContext().getString(R.string.validator_checkbox);
            getValidators().add(new NegatedValidator(this, errorMessage));
        }
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void saveState(Bundle bundle) {
        // Saves the box's visible state, not the stored value string.
        bundle.putBoolean(getStateKey(CheckboxViewType.class, CHECKED_KEY), this.checkBox.isChecked());
    }

    @Override
    public void restoreState(Bundle bundle) {
        // Bundle.getBoolean yields false when the key is missing, so a bundle without saved state
        // restores an unchecked box.
        boolean isChecked = bundle.getBoolean(getStateKey(CheckboxViewType.class, CHECKED_KEY));
        // The value is updated first and then bound with source 1, the only source for which
        // bindValue changes the check mark.
        updateValue(String.valueOf(isChecked));
        bindValue(this.checkBox, String.valueOf(isChecked), 1);
    }

    @Override
    public void setEnabledState(boolean enabled) {
        super.setEnabledState(enabled);
        // Guarded because the enabled state can be set before createViewHolder has created the
        // holder.
        if (this.checkBox != null) {
            this.checkBox.setControlsEnabled(enabled);
        }
    }

    @Override
    public void clearError() {
        super.clearError();
        this.checkBox.setErrorVisibility(View.GONE);
        CheckBoxViewHolder holder = this.checkBox;
        // Resets the label to the theme's primary text colour, so any error colouring is removed
        // along with the error text.
        int color = UiHelper.getColor(getContext(), android.R.attr.textColorPrimary);
        if (holder.getLabel() != null) {
            holder.getLabel().setTextColor(color);
        }
    }

    protected void applyCheckedFromContent() {
        // Only a present "checked" key changes the value; for example true becomes
        // setValue("true").
        if (getProductField().getContent().has("checked")) {
            setValue(String.valueOf(getProductField().getContent().get("checked").getAsBoolean()));
        }
    }

    @Override
    protected CheckBoxViewHolder createViewHolder(LayoutInflater inflater, ProductField field) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.tickeos_layoutfield_checkbox, getFormField(), false);
        this.checkBox = new CheckBoxViewHolder(layout, this);
        this.checkBox.setLabelText(field.getLabel());
        applyCheckedFromContent();
        return this.checkBox;
    }

    public boolean isChecked() {
        return this.checkBox.isChecked();
    }

    public CheckBoxViewHolder getCheckBoxHolder() {
        return this.checkBox;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return this.checkBox;
    }

    @Override
    public void addToJson(JsonObject json, boolean askForConfirmation, boolean checkForEmptyValue) {
        // Reads the live checkbox instead of the stored string, so the JSON always matches what
        // the user sees.
        putValue(json, new JsonPrimitive(Boolean.valueOf(this.checkBox.isChecked())));
    }

    @Override
    protected void onItemClicked(BaseViewHolder holder) {
        clearError();
        // Toggles by writing the opposite of the current state: a checked box produces
        // setValue("false").
        setValue(String.valueOf(!this.checkBox.isChecked()));
    }

    @Override
    protected void bindValue(BaseViewHolder holder, String value, int source) {
        // With source 1 and a non-empty value, the check mark is set, so ("true", 1) checks the
        // box. With source 2, the value is shown as error text, so ("Required", 2) shows that
        // message. Every other combination is ignored.
        if (source != 1 || value == null || value.length() <= 0) {
            if (source == 2) {
                holder.setErrorVisibility(View.VISIBLE);
                holder.setErrorText(value);
                return;
            }
            return;
        }
        this.checkBox.setChecked(Boolean.parseBoolean(value));
    }

    @Override
    public boolean isEmpty(boolean checkForEmptyValue) {
        // When empty values are being checked, a checkbox never counts as empty.
        if (checkForEmptyValue) {
            return false;
        }
        // Otherwise the field is empty unless its value parses as true, so "false", null or any
        // other text counts as empty.
        return !Boolean.parseBoolean(getValue(checkForEmptyValue));
    }

    public boolean isMultiValue() {
        return false;
    }
}
