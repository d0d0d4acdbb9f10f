/*
 * Base of every form field. It holds the value as a string, builds and binds a row through the
 * subclass's createViewHolder, checks the value against validators parsed from the definition, and
 * writes it into the request JSON under the field's block and name. A FieldHandler attaches the
 * field and receives its events, while the FormField supplies the context, host and definition and
 * is told of each value change. The value, the error text and the invalid flag are shared state:
 * updateValue clears invalid, while failed validation and price errors set it. The validators and
 * the visibility rule are built lazily and then kept.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.gson.ValidatorParser;
import de.rendavia.mticket.gson.VisibleIfDeserializer;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.model.price.PriceCorrection;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.view.FieldEvent;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FieldIdentifier;
import de.rendavia.mticket.view.ProductFieldHandler;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.UnhandledError;
import de.rendavia.mticket.view.validator.NegatedValidator;
import de.rendavia.mticket.view.validator.ValidatorList;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewtypes.content.AlwaysVisibleContent;
import de.rendavia.mticket.view.viewtypes.content.ContentBinding;

import app.galtador.ui.R;

import java.util.List;
import java.util.Map;

/**
 * Base of the view types: draws one form field from its ProductField, keeps its value as a
 * string, validates it, writes it into the request JSON and saves it across restarts.
 * <p>
 * Values are bound into the holder by {@link #bindValue}: type 1 shows a text, type 2 an error.
 */
public abstract class FieldViewType implements View.OnClickListener {

    private final FormField formField;
    /**
     * Fixed at construction; when false, neither onClick nor isClickable responds, whatever
     * enabled says.
     */
    private final boolean clickable;
    private BaseViewHolder viewHolder;
    private FieldHandler fieldHandler;
    private ValidatorList validators;
    private ContentBinding visibility;
    private String value;
    /**
     * Taken from the definition in the constructor and kept, so reset can return to it after
     * edits.
     */
    private String initialValue;
    private String errorText;
    /**
     * Set by failed validation or a price error; cleared by every value update.
     */
    private boolean invalid;
    private boolean enabled = true;
    private boolean editable = true;
    private boolean visible = true;
    /**
     * True once the user changed the value; finishFilling and reset clear it, and addToSummary
     * reads it.
     */
    private boolean changed;

    public FieldViewType(FormField formField) {
        this(formField, true);
    }

    /**
     * @param formField the field this type draws
     * @param clickable whether a tap on the field's row reaches {@link #onItemClicked}
     */
    public FieldViewType(FormField formField, boolean clickable) {
        this.formField = formField;
        this.clickable = clickable;
        // Reads the definition through formField, so formField must already be assigned on the
        // line before.
        this.initialValue = getProductField().getValue();
    }

    // ---- the field, its host and its form

    public Context getContext() {
        return formField.getContext();
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    /**
     * The field's view, also the parent the row is inflated for.
     */
    public FormField getFormField() {
        return formField;
    }

    public ProductField getProductField() {
        return formField.getProductField();
    }

    /**
     * The fragment that shows the form.
     */
    public BaseFragment getHost() {
        return formField.getHost();
    }

    /**
     * The handler this field is attached to, or null before.
     */
    public FieldHandler getFieldHandler() {
        return fieldHandler;
    }

    /**
     * Called by the handler that takes this field.
     */
    public void attach(FieldHandler handler) {
        // The handler is stored before onAttach, so subclass hooks can already dispatch events
        // through it.
        this.fieldHandler = handler;
        onAttach();
    }

    /**
     * The handler of the fields inside this one, or null.
     */
    public FieldHandler getSubHandler() {
        return null;
    }

    /**
     * Names the form in fragment tags and state keys.
     */
    public String getFormId() {
        // Uses the host's class name, or an empty string without a host, so two hosts of the same
        // class give the same id.
        return getHost() != null ? getHost().getClass().getName() : "";
    }

    /**
     * A bundle key unique to this field and to the given type and tag.
     */
    public String getStateKey(Class<?> type, String tag) {
        // Example: form id F, block trip, field date, type FieldViewType and tag VALUE give
        // F/trip/date/ followed by FieldViewType's full class name and /VALUE; a null block
        // appears as the text null.
        return getFormId() + "/" + getProductField().getSectionName() + "/" + getProductField().getName() + "/"
                + type.getName() + "/" + tag;
    }

    // ---- view

    /**
     * Builds the row of this field.
     */
    protected abstract BaseViewHolder createViewHolder(LayoutInflater inflater, ProductField productField);

    /**
     * Creates the holder, binds it, sets the definition's value and returns the holder; null when
     * the type draws nothing.
     */
    public BaseViewHolder inflate(LayoutInflater inflater) {
        // The holder is kept so that later value, error and state changes can reach the row; a
        // null holder makes those calls skip the view.
        viewHolder = createViewHolder(inflater, getProductField());
        if (viewHolder != null) {
            bind(viewHolder);
        }
        JsonElement initial = getInitialValue();
        // The definition's value is applied only when no value was set before inflation, for
        // example by restoreState, and only when it is non-empty; it goes through setValue so that
        // both the row and the form see it.
        if (value == null && initial != null && initial.isJsonPrimitive() && initial.getAsString().length() > 0) {
            setValue(initial.getAsString());
        }
        return viewHolder;
    }

    /**
     * Shows the description and the current value and makes the row clickable.
     */
    protected void bind(BaseViewHolder holder) {
        String description = getProductField().getDescription();
        // A blank description leaves the description line in whatever state the layout gives it.
        if (description != null && description.trim().length() > 0) {
            holder.setDescriptionText(description);
            holder.setDescriptionVisibility(View.VISIBLE);
        }
        // A click listener already on the container, such as one set in createViewHolder, is kept.
        if (clickable && !holder.getContainer().hasOnClickListeners()) {
            holder.getContainer().setOnClickListener(this);
        }
        if (clickable && holder.getValue() != null && !(holder.getValue() instanceof android.widget.CompoundButton)) {
            // the value of a clickable field is not typed into: a tap on it is a tap on the row
            holder.getValue().setFocusable(false);
            holder.getValue().setOnClickListener(this);
        }
        // A value set before the holder existed is shown now.
        if (value != null) {
            bindValue(holder, value, 1);
        }
    }

    public BaseViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Shows a text (bind 1) or an error (bind 2) in the holder.
     */
    protected void bindValue(BaseViewHolder holder, String text, int bind) {
        if (holder == null) {
            return;
        }
        if (bind == 1) {
            String shown = text;
            // An empty or null text falls back to getDisplayValue, which is null unless a subclass
            // supplies a default.
            if (shown == null || shown.length() == 0) {
                shown = getDisplayValue();
            }
            // The text is set only when it differs from what is shown, so rebinding an unchanged
            // value leaves the view untouched; a null shown text compares as empty.
            if (holder.getValue() == null || !String.valueOf(holder.getValue().getText()).equals(shown != null ? shown : "")) {
                holder.setValueText(shown);
            }
            // Showing a value always hides the error line; a later error bind shows it again.
            holder.setErrorVisibility(View.GONE);
        } else if (bind == 2) {
            holder.setErrorColor(UiHelper.getColor(getContext(), R.color.tickeos_text_color_error));
            holder.setErrorText(text);
            // A null error text hides the line instead of showing an empty error.
            holder.setErrorVisibility(text != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The text shown for an empty value.
     */
    protected String getDisplayValue() {
        return getDefaultText();
    }

    protected String getDefaultText() {
        return null;
    }

    /**
     * Shows a text in the value view without changing the value.
     */
    public void setText(String text) {
        bindValue(viewHolder, text, 1);
    }

    /**
     * Shows a note in the field's description line.
     */
    public void setInfoText(CharSequence text) {
        if (viewHolder != null) {
            viewHolder.setDescriptionText(text);
            viewHolder.setDescriptionVisibility(text != null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the fixed clickable flag and the current enabled state must hold; otherwise the tap
        // is dropped.
        if (clickable && enabled) {
            onItemClicked(viewHolder);
        }
    }

    /**
     * A tap on the row.
     */
    protected void onItemClicked(BaseViewHolder holder) {
    }

    public boolean isClickable() {
        return clickable && enabled;
    }

    // ---- value

    public String getValue() {
        return value;
    }

    /**
     * The value for checks (formatted: getValueText); null when empty.
     */
    public String getValue(boolean formatted) {
        String current = formatted ? getValueText() : getValue();
        // Empty text counts as no value: both "" and null give null, which hasValue and isEmpty
        // rely on.
        return current != null && current.length() > 0 ? current : null;
    }

    /**
     * The value as the formatted text checks read.
     */
    protected String getValueText() {
        return getValue();
    }

    /**
     * The value the definition gives the field, as JSON; JSON null when it gives none.
     */
    protected JsonElement getInitialValue() {
        // Wrapped as JSON so that subclasses can return values that aren't text; callers apply it
        // only when it is a primitive.
        return initialValue != null ? new JsonPrimitive(initialValue) : JsonNull.INSTANCE;
    }

    /**
     * Sets the value from outside (filled from JSON, a saved user, a contact).
     */
    public void setValue(String value) {
        updateValue(value, false);
    }

    public void updateValue(String value) {
        updateValue(value, false);
    }

    /**
     * Stores and shows a value; a change made by the user (byUser) marks the field changed. The
     * field's listeners are told either way.
     */
    public void updateValue(String value, boolean byUser) {
        // The order is store, clear invalid, show, then tell the form, so anything
        // notifyValueChanged triggers sees the new value and a valid state.
        this.value = value;
        if (byUser) {
            changed = true;
        }
        // Any new value drops the invalid flag until the next validation, and the value bind below
        // hides the shown error line.
        invalid = false;
        bindValue(viewHolder, value, 1);
        formField.notifyValueChanged();
    }

    public void clearValue() {
        // Counts as a user change, so a cleared field is marked changed.
        updateValue(null, true);
    }

    /**
     * Sets a value by its key; for plain fields the key is the value.
     */
    public void setChoiceByKey(String key) {
        setValue(key);
    }

    public String getSelectedKey() {
        return getValue();
    }

    public String getValueKey() {
        return getSelectedKey();
    }

    public boolean hasValue() {
        return getValue(false) != null;
    }

    public boolean isEmpty(boolean formatted) {
        return getValue(formatted) == null;
    }

    /**
     * Whether the user changed the value.
     */
    public boolean hasChanged() {
        return changed;
    }

    public boolean isAcceptingValues() {
        return editable;
    }

    /**
     * Puts the definition's value back.
     */
    public void reset() {
        changed = false;
        JsonElement initial = getInitialValue();
        // A null or non-primitive initial value clears the field; changed is reset first, and
        // setValue never sets it.
        setValue(initial != null && initial.isJsonPrimitive() ? initial.getAsString() : null);
    }

    /**
     * Called by the handler once all fields are filled.
     */
    public void finishFilling() {
        changed = false;
    }

    // ---- JSON and summary

    /**
     * Writes the value into the request JSON.
     *
     * @param json          the request object, holding one object per block
     * @param validationOnly the JSON is for a validation request
     * @param editFieldsOnly only editable fields write
     */
    public void addToJson(JsonObject json, boolean validationOnly, boolean editFieldsOnly) {
        String current = getValue();
        if (current != null) {
            // A null value writes nothing, so the key stays absent rather than being set to JSON
            // null.
            putValue(json, current);
        }
    }

    /**
     * The key the value is written under.
     */
    public String getIdentifierKey() {
        return getProductField().getName();
    }

    public void putValue(JsonObject json, String value) {
        putValue(json, value != null ? new JsonPrimitive(value) : JsonNull.INSTANCE);
    }

    /**
     * Puts a value under this field's key into the object of its block (created when missing).
     */
    public void putValue(JsonObject json, JsonElement value) {
        JsonObject target = json;
        // With a block name the value goes into json[block][key]; without one it goes straight
        // into json.
        String block = getProductField().getSectionName();
        if (block != null) {
            JsonElement blockJson = json.get(block);
            // A missing block, or one that is not an object, is replaced by an empty object.
            // Example: {"trip": 3} becomes {"trip": {"date": "x"}} for field date with value x.
            if (blockJson == null || !blockJson.isJsonObject()) {
                blockJson = new JsonObject();
                json.add(block, blockJson);
            }
            target = blockJson.getAsJsonObject();
        }
        // An existing key in the target is overwritten.
        target.add(getIdentifierKey(), value);
    }

    /**
     * Adds a line "label: value" to a purchase summary; with justEdits only when changed.
     */
    public void addToSummary(Map<String, String> details, boolean justEdits) {
        String current = getValue();
        // Null values never appear, and with justEdits only fields the user changed do. The title
        // is the map key, so with two fields of the same label the later one wins.
        if (current != null && (!justEdits || hasChanged())) {
            details.put(getTitle(), current);
        }
    }

    protected String getTitle() {
        String label = getProductField().getLabel();
        // Falls back to the field name when the definition has no label.
        return label != null ? label : getProductField().getName();
    }

    // ---- validation and errors

    public ValidatorList getValidators() {
        // Built on first use and kept, so the definition's validators are parsed only once.
        if (validators == null) {
            validators = createValidators();
        }
        return validators;
    }

    /**
     * The validators of the definition's "validators".
     */
    protected ValidatorList createValidators() {
        ValidatorList list = new ValidatorList();
        if (getProductField().getValidators() != null) {
            try {
                list.addAll(ValidatorParser.parseValidators(this, getProductField().getValidators()));
            } catch (JsonParseException e) {
                // A malformed validators entry is only logged; the list stays empty and the field
                // has no validators.
                LogCat.e("FieldViewType", "createValidators: " + e.getMessage());
            }
        }
        return list;
    }

    public boolean isRequired() {
        return getValidators().indexOfType(NegatedValidator.class) >= 0;
    }

    /**
     * Checks the field. Returns true when the field is invalid; with displayErrors the error is
     * shown.
     */
    public boolean validate(boolean displayErrors, List<UnhandledError> unhandled) {
        // Inverts isValid, so true means invalid; the unhandled list is not added to here.
        return !isValid(displayErrors);
    }

    /**
     * Runs the validators; the first failure's message becomes the error text. With displayErrors
     * the error is shown, or an earlier one taken away.
     */
    public boolean isValid(boolean displayErrors) {
        // The list is reset before validating and formatMessage is read from it afterwards, so the
        // order reset, validate, format must stay.
        getValidators().reset();
        if (!getValidators().validate(this, false)) {
            invalid = true;
            // errorText is kept even without displayErrors, so getErrorText can report the failure
            // later.
            errorText = getValidators().formatMessage(this);
            if (displayErrors) {
                showError(errorText);
            }
            return false;
        }
        invalid = false;
        if (displayErrors) {
            clearError();
        }
        // The field now stays valid until the next validation or a price error.
        errorText = null;
        return true;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setValidState(boolean valid) {
        invalid = !valid;
    }

    public String getErrorText() {
        return errorText;
    }

    public void showError(String error) {
        errorText = error;
        // Goes through bind type 2, which also sets the error colour; without a holder only the
        // text is kept.
        bindValue(viewHolder, error, 2);
    }

    public void clearError() {
        errorText = null;
        if (viewHolder != null) {
            viewHolder.setErrorText(null);
            viewHolder.setErrorVisibility(View.GONE);
        }
    }

    /**
     * Shows a price error at the field; returns it as unhandled when the field can't.
     */
    public UnhandledError updatePrice(PriceError error) {
        showPriceError(error);
        // Always null here, because the base field shows every price error itself.
        return null;
    }

    protected void showPriceError(PriceError error) {
        // Marks the field invalid without running the validators; the next value update clears the
        // flag.
        invalid = true;
        showError(error.getMessage());
    }

    /**
     * The backend corrected this field's value: the correction line is shown.
     */
    public void applyCorrection(PriceCorrection correction) {
        if (viewHolder != null) {
            viewHolder.setCorrectionVisibility(View.VISIBLE);
        }
    }

    // ---- state

    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
        if (viewHolder != null) {
            // Disables the row's container; the flag also blocks taps in onClick, even where a
            // view still passes them on.
            viewHolder.getContainer().setEnabled(enabled);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isReadOnly() {
        return !editable || !enabled;
    }

    /**
     * The visibility rule of visible_if; without one the type's own binding.
     */
    private ContentBinding getVisibility() {
        if (visibility == null) {
            // visible_if is parsed once with a deserializer bound to this field; when it is absent
            // or parses to null, the type's own binding is used.
            if (getProductField().getVisibleIf() != null) {
                visibility = new GsonBuilder()
                        .registerTypeAdapter(ContentBinding.class, new VisibleIfDeserializer(this))
                        .create().fromJson(getProductField().getVisibleIf(), ContentBinding.class);
            }
            if (visibility == null) {
                visibility = createBinding();
            }
        }
        return visibility;
    }

    /**
     * The binding of visible_if "on_demand".
     */
    public ContentBinding getOnDemandContent() {
        return createBinding();
    }

    /**
     * This type's own visibility rule.
     */
    public ContentBinding createBinding() {
        return new AlwaysVisibleContent(this);
    }

    public boolean isVisible() {
        // Both the flag from setVisible and the binding's rule must allow it.
        return visible && getVisibility().isActive();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        formField.refresh();
    }

    public void saveState(Bundle outState) {
        if (value != null) {
            // Only a non-null value is saved; restoreState leaves the field as it is when the key
            // is missing.
            outState.putString(getStateKey(FieldViewType.class, "VALUE"), value);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        String saved = savedInstanceState.getString(getStateKey(FieldViewType.class, "VALUE"));
        if (saved != null) {
            // Restored through setValue, so the value is shown and reported but not marked as a
            // user change.
            setValue(saved);
        }
    }

    // ---- life cycle

    public void onAttach() {
    }

    public void onDetach() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * The field's dialog is shown.
     */
    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * Redraws the value.
     */
    public void refresh() {
        // Rebinding a null value shows the default text, if there is one.
        bindValue(viewHolder, value, 1);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // ---- events and the host

    /**
     * Hands an event to the listeners of the handler.
     */
    protected void dispatchEvent(FieldEvent event) {
        if (fieldHandler != null) {
            // Events sent before attach are dropped.
            fieldHandler.notifyChanged(event);
        }
    }

    /**
     * Starts an activity whose result comes back to this field's onActivityResult.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        // The product is named only when the handler is a ProductFieldHandler; otherwise the
        // identifier carries null.
        ProductIdentifier product = fieldHandler instanceof ProductFieldHandler ? fieldHandler.getProductIdentifier() : null;
        getHost().startActivityForResult(intent,
                new FieldIdentifier(product, getProductField().getSectionName(), getProductField().getName()), requestCode);
    }

    /**
     * Shows a fragment on top of the host; the tag is made unique to this field, and the fragment's
     * result names this field, so that the form hands it back to this field's onActivityResult.
     */
    public void showFragment(Fragment fragment, String tag) {
        ProductIdentifier product = fieldHandler instanceof ProductFieldHandler ? fieldHandler.getProductIdentifier() : null;
        // Existing arguments are extended, not replaced.
        Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        args.putParcelable(BaseFragment.ARG_FIELD,
                new FieldIdentifier(product, getProductField().getSectionName(), getProductField().getName()));
        fragment.setArguments(args);
        // Example: form id F, field date of type T and tag pick give the tag field:F/date/T/pick.
        getHost().startFragment(fragment, "field:" + getFormId() + "/" + getProductField().getName() + "/"
                + getProductField().getType() + "/" + tag);
    }
}
