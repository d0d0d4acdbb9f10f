/*
 * Read-only display field built from a product field's JSON properties. "text" supplies the value,
 * "html" switches it to HTML rendering, and "additional_info" adds a clickable info control.
 * createViewHolder runs the bind steps, which set the hastext and hasContentLabel flags.
 * applyVisibility then reads those flags to choose which rows show and how the value aligns. JSON
 * output and clicks are handed to an optional Behavior.
 */
package de.rendavia.mticket.view.viewtypes;

import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.behavior.Behavior;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.TextInputViewHolder;
import app.galtador.ui.R;

public class DisplayTextViewType extends FieldViewType implements BehaviorHolder {

    /**
     * Set by bindText or setValue once a value has been shown; applyVisibility reads it.
     */
    protected boolean hastext;
    protected boolean hasContentLabel;
    private Behavior mBehavior;

    public DisplayTextViewType(FormField container) {
        super(container, true);
    }

    @Override
    protected BaseViewHolder createViewHolder(final LayoutInflater inflater,
                                              final ProductField product) {
        final ViewGroup wrapper = (ViewGroup) inflater.inflate(
                R.layout.tickeos_layoutfield_display, getFormField(), false);

        final BaseViewHolder holder = new TextInputViewHolder(wrapper);

        // Binding runs before applyVisibility because the binders set the flags it decides on.
        bindLabel(holder, product);
        bindText(holder, product);
        bindAdditionalInfo(holder, product);

        applyVisibility(holder);

        return holder;
    }

    protected void bindText(BaseViewHolder holder, ProductField product) {
        if (product.getProperties().has("text")) {
            JsonElement jsonValue = product.getProperties().get("text");
            // A JSON null "text" is treated like a missing key and leaves hastext false.
            if (!GsonProvider.isJsonNull(jsonValue)) {
                if (isHtml()) {
                    holder.setValueText(Html.fromHtml(jsonValue.getAsString()));
                } else {
                    holder.setValueText(jsonValue.getAsString());
                }
                this.hastext = true;
            }
        }
    }

    protected void bindLabel(BaseViewHolder holder, ProductField product) {
        // isGraphic requires a visible character, so a whitespace-only label counts as absent.
        if ((product.getLabel() != null) && TextUtils.isGraphic(product.getLabel())) {
            holder.setLabelText(product.getLabel());
            this.hasContentLabel = true;
        }
    }

    @Override
    public void setText(String mMessage) {
        //do nothing
    }

    @Override
    public void setValue(String value) {
        // Setting a value marks the text as present and binds it in state 1, which also re-runs
        // applyVisibility.
        this.hastext = true;
        bindValue(getViewHolder(), value, 1);
    }

    protected boolean isHtml() {
        if (getProductField().getProperties().has("html")) {
            JsonElement jsonValue = getProductField().getProperties().get("html");
            if (!GsonProvider.isJsonNull(jsonValue)) {
                // A missing or JSON null "html" property means plain text.
                return jsonValue.getAsBoolean();
            }
        }
        return false;
    }

    @Override
    protected JsonElement getInitialValue() {
        if (getProductField().getProperties().has("text")) {
            JsonElement jsonValue = getProductField().getProperties().get("text");
            if (!GsonProvider.isJsonNull(jsonValue)) {
                return jsonValue;
            }
        }
        // Without text, the initial value is an empty string primitive rather than JSON null.
        return new JsonPrimitive("");
    }

    protected void applyVisibility(BaseViewHolder holder) {
        // A label alone hides the value row. A value alone hides the label and left-aligns the
        // value. Both, or neither, show both rows with the value right-aligned beside the label.
        if (this.hasContentLabel && !this.hastext) {
            holder.setLabelVisibility(View.VISIBLE);
            holder.setValueVisibility(View.GONE);
        } else if (this.hastext && !this.hasContentLabel) {
            holder.setLabelVisibility(View.GONE);
            holder.setValueVisibility(View.VISIBLE);
            holder.getValue().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            holder.setLabelVisibility(View.VISIBLE);
            holder.setValueVisibility(View.VISIBLE);
            holder.getValue().setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void addToJson(JsonObject json, boolean ignoreLocalErrors, boolean saveFavourites) {
        Behavior behavior = getBehavior();

        LogCat.v("ViewTypeDisplayText", "putJsonValue behavior=" + behavior + " json= " + json + " ignoreLocalErrors= " + ignoreLocalErrors + " saveFavourites=" + saveFavourites);

        // Without a behavior, nothing is added to the JSON.
        if (behavior != null) {
            behavior.addToJson(this, json, ignoreLocalErrors, saveFavourites);
        }
    }

    @Override
    protected void onItemClicked(BaseViewHolder holder) {
        Behavior behavior = getBehavior();

        LogCat.v("ViewTypeDisplayText", "onViewClick behavior=" + behavior);

        // Clicks are ignored when no behavior is set.
        if (behavior != null) {
            behavior.onItemClicked(this);
        }
    }

    // state 1 shows the value, state 2 shows an error
    @Override
    protected void bindValue(final BaseViewHolder holder, String message,
                               final int state) {
        // State 1 also restores the primary text colour and clears any shown error. State 2 leaves
        // the value text as it was and only shows the message in the error colour. Other states do
        // nothing.
        if (state == 1) {
            if (isHtml()) {
                holder.setValueText(Html.fromHtml(message));
            } else {
                holder.setValueText(message);
            }
            int textColor = UiHelper.getColor(getContext(), android.R.attr.textColorPrimary);
            holder.setValueTextColor(textColor);

            holder.setErrorText(null);
            holder.setErrorVisibility(View.GONE);

            applyVisibility(holder);
        } else if (state == 2) {
            holder.setErrorColor(UiHelper.getColor(getContext(), R.color.tickeos_text_color_error));
            holder.setErrorText(message);
            holder.setErrorVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setBehavior(Behavior behavior) {
        LogCat.w("ViewTypeDisplayText", "setBehavior behavior=" + behavior);
        // The behavior replaces any earlier one; a null behavior makes addToJson and clicks do
        // nothing.
        this.mBehavior = behavior;
    }

    public Behavior getBehavior() {
        LogCat.v("ViewTypeDisplayText", "getBehavior mBehavior=" + mBehavior);

        return mBehavior;
    }

    protected void bindAdditionalInfo(BaseViewHolder holder, ProductField product) {
        if (product.getProperties().has("additional_info")) {
            // A JSON null "additional_info" adds no control; otherwise the control is shown, and
            // its click opens the info dialog with this element.
            JsonElement jsonElement = product.getProperties().get("additional_info");
            if (!GsonProvider.isJsonNull(jsonElement)) {
                if (holder.getAdditionalInfo() != null) {
                    holder.getAdditionalInfo().setVisibility(View.VISIBLE);
                }
                holder.getAdditionalInfo().setOnClickListener(new AdditionalInfoClickListener(this, jsonElement));
            }
        }
    }

}
