/*
 * A dialog field for entering zones. applyZoneContent reads the zone settings from the product
 * field content into fields: zone count, required count, content type and length limits.
 * createContent builds a ZoneCompoundView from these settings, and refreshProduct rebuilds it when
 * the product identifier changes. The compound view holds the value as comma-separated text.
 * setValue accepts a JSON array of strings and treats anything else as a message for the view. The
 * dialog's positive button commits the value, and addToJson sends it as a JSON array.
 * ZoneValidator requires requiredCount valid values, and the content binding is active only when
 * zoneCount is positive.
 */
package de.rendavia.mticket.view.viewtypes;

import android.view.View;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.tracking.TrackingManager;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.edittext.zone.ZoneCompoundView;
import de.rendavia.mticket.view.validator.Validator;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewtypes.content.ContentBinding;

import app.galtador.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ZoneViewType extends DialogViewType3 implements ZoneCompoundView.ZoneHost, FormField.ZoneSelection {
    /**
     * These are the defaults used when the content lacks a key. zoneCount is reset to 0 on every
     * applyZoneContent without the key, while the other fields keep their previous values.
     */
    private String contentType = "";
    private String errorMessage = "";
    private int maxLength = 100;
    private int minLength = 0;
    private Product product;
    /**
     * requiredCount is the number of valid values the validator demands; 0 turns the check off.
     */
    private int requiredCount = 0;
    /**
     * zoneCount is the number of zone entries. At 0 or below, setValue only shows the placeholder
     * and the content binding is inactive.
     */
    private int zoneCount = 0;
    /**
     * Once created, zoneDialog is never cleared, so the "zones required" error dialog is shown at
     * most once per instance.
     */
    private AlertDialog zoneDialog = null;

    /**
     * Maps each zone setting to its key in the product field's JSON content.
     */
    public enum ZoneContentKey {
        NUMBER("number"),
        NUMBER_REQUIRED("number_required"),
        LABEL("label"),
        CONTENT_TYPE("content_type"),
        MIN_LENGTH("min_length"),
        MAX_LENGTH("max_length");
        
        public String key;

        private ZoneContentKey(String key) {
            this.key = key;
        }
    }

    public ZoneViewType(FormField field) {
        super(field);
        // Settings are read in the constructor so that createContent can build the compound view
        // with them.
        applyZoneContent(getProductField().getContent());
        // The zone validator is always added, but it passes whenever requiredCount is 0 or the
        // field is hidden.
        getValidators().add(new ZoneValidator(this, getContext().getString(R.string.validator_zone)));
    }

    @Override
    public void setValue(String value) {
        boolean useAsMessage = false;
        // An empty value, or a field without zones, only shows the default placeholder text; the
        // compound view is left untouched.
        if (value == null || value.length() <= 0 || this.zoneCount <= 0) {
            setText(getResources().getString(R.string.choice_default_value));
            return;
        }
        try {
            // For the value ["12","34"], the list [12, 34] is set on the compound view, and the
            // field value is updated from the view's joined value.
            JsonElement element = new JsonParser().parse(value);
            if (element.isJsonArray()) {
                try {
                    JsonArray array = element.getAsJsonArray();
                    ArrayList<String> list = new ArrayList<>();
                    Iterator it = array.iterator();
                    while (it.hasNext()) {
                        list.add(((JsonElement) it.next()).getAsString());
                    }
                    ((ZoneCompoundView) getContent()).setValues(list, false);
                    updateValue(((ZoneCompoundView) getContent()).getValue(), true);
                } catch (JsonSyntaxException e) {
                    // a malformed entry leaves the field unchanged
                }
            } else {
                // Valid JSON that is not an array is treated like unparsable text, as a message.
                useAsMessage = true;
            }
        } catch (JsonSyntaxException e) {
            useAsMessage = true;
        }
        // The raw text goes to setMessage, and the field shows the value the compound view derives
        // from it.
        if (useAsMessage) {
            ((ZoneCompoundView) getContent()).setMessage(value);
            setText(((ZoneCompoundView) getContent()).getValue());
        }
    }

    @Override
    public String getValueKey() {
        return ((ZoneCompoundView) getContent()).getValue();
    }

    public View getContentLayout() {
        return getContent().getView();
    }

    public void enableOkButton() {
        // -1 is DialogInterface.BUTTON_POSITIVE. The checks cover a dialog, or positive button,
        // that does not exist yet.
        if (getAlertDialog() != null && getAlertDialog().getButton(-1) != null) {
            getAlertDialog().getButton(-1).setEnabled(true);
        }
    }

    public void disableOkButton() {
        if (getAlertDialog() != null && getAlertDialog().getButton(-1) != null) {
            getAlertDialog().getButton(-1).setEnabled(false);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogCat.v("ViewTypeZone", "onClick");
        // -2 is DialogInterface.BUTTON_NEGATIVE. Here the current value is re-split: " 12, 34"
        // loses its whitespace to become "12,34" and is set back as ["12","34"].
        if (which == -2) {
            ArrayList<String> list = new ArrayList<>();
            String str = ((ZoneCompoundView) getContent()).getValue().replaceAll("\\s+", "");
            if (str.length() > 0) {
                Collections.addAll(list, str.split(","));
                ((ZoneCompoundView) getContent()).setValues(list, true);
            }
        } else if (which == -1) {
            // On the positive button, a non-empty value is committed through setValue. If fewer
            // valid values than zoneCount remain, an error dialog naming zoneCount is shown and
            // tracked once.
            if (getContent() != null) {
                String value = ((ZoneCompoundView) getContent()).getValue();
                int validValuesCount = ((ZoneCompoundView) getContent()).getValidValues().size();
                if (value.length() > 0) {
                    setValue(value);
                    if (validValuesCount < this.zoneCount && this.zoneDialog == null) {
                        String title = getContext().getResources().getString(R.string.field_zones_required_title);
                        this.errorMessage = getContext().getResources().getString(R.string.field_zones_required);
                        // zoneCount, as a string, is the only format argument; with 3 zones the
                        // message receives "3".
                        this.errorMessage = String.format(this.errorMessage, new Object[]{String.valueOf(this.zoneCount)});
                        this.zoneDialog = ErrorDialogs.createBaseBuilder(getContext()).setTitle(title).setMessage(this.errorMessage).create();
                        this.zoneDialog.show();
                        TrackingManager.getTracker().trackErrorEvent("global", this.errorMessage);
                    }
                }
            }
        }
        // The superclass handling runs after either button's work, whichever button was pressed.
        super.onClick(dialog, which);
    }

    @Override
    public ContentBinding createBinding() {
        return new ZoneContentListener(this);
    }

    @Override
    protected String getDefaultText() {
        return getContext().getString(R.string.choice_default_value);
    }

    @Override
    public DialogViewType3.EditField createContent() {
        ZoneCompoundView zoneCompoundView = new ZoneCompoundView(getContext());
        // No window is passed at creation; refreshProduct later sets the view up again with the
        // alert dialog's window.
        zoneCompoundView.setup(null, this.requiredCount, this.zoneCount, this.minLength, this.maxLength, this.contentType);
        zoneCompoundView.setHost(this);
        return zoneCompoundView;
    }

    @Override
    public void onItemClicked(BaseViewHolder holder) {
        // The dialog is shown before the error is cleared and the compound view's state is
        // refreshed.
        showDialog();
        clearError();
        ((ZoneCompoundView) getContent()).refreshState();
    }

    @Override
    public void refreshProduct(Product newProduct) {
        clearError();
        if (newProduct == null) {
            return;
        }
        // The zone view is rebuilt only for the first product or when the product identifier
        // differs. A null product returns right after clearing the error.
        if (this.product == null || !this.product.getProductIdentifier().equals(newProduct.getProductIdentifier())) {
            LogCat.v("ViewTypeZone", new StringBuilder("onRefreshZoneFieldCount refresh for product ")
                    .append(newProduct.getTitle()).append(" identifier= ").append(newProduct.getProductIdentifier()).toString());
            // The old value is read before removeAllViews and setup reset the compound view, and
            // it is re-applied afterwards through setMessage.
            String oldValue = ((ZoneCompoundView) getContent()).getValue();
            ProductField field = newProduct.getField();
            applyZoneContent(field != null ? field.getContent() : null);
            ((ZoneCompoundView) getContent()).removeAllViews();
            ((ZoneCompoundView) getContent()).setup(getAlertDialog().getWindow(), this.requiredCount, this.zoneCount, this.minLength, this.maxLength, this.contentType);
            ProductField productField = newProduct.getField();
            JsonObject content = productField != null ? productField.getContent() : null;
            // The title is the content's non-empty "label" if present, otherwise the product
            // field's label. It is set on both the holder and the dialog.
            String title = ZoneContentKey.LABEL.key;
            if (!content.has(title) || content.get(title).getAsString().length() <= 0) {
                title = newProduct.getField().getLabel();
            } else {
                title = content.get(title).getAsString();
            }
            getViewHolder().setLabelText(title);
            getAlertDialog().setTitle(title);
            // The old value is restored only when the new product still has zones.
            if (oldValue != null && oldValue.length() > 0 && this.zoneCount > 0) {
                LogCat.v("ViewTypeZone", "setting old value: " + oldValue);
                ((ZoneCompoundView) getContent()).setMessage(oldValue);
                setValue(((ZoneCompoundView) getContent()).getValue());
            }
            this.product = newProduct;
            return;
        }
        // For the same product nothing is rebuilt. The log names the class and method found five
        // frames up the stack.
        LogCat.v("ViewTypeZone", "onRefreshZoneFieldCount NO refresh required");
        Object caller = null;
        try {
            caller = Class.forName(new Exception().getStackTrace()[5].getClassName());
        } catch (ClassNotFoundException e) {
            // caller stays null in the log line
        }
        LogCat.v("ViewTypeZone", "Called by " + caller + "." + new Exception().getStackTrace()[5].getMethodName());
    }

    private void applyZoneContent(JsonObject content) {
        if (content == null) {
            return;
        }
        LogCat.v("ViewTypeZone", new StringBuilder("handleZoneContent content: ")
                .append(content.toString()).toString());
        String key = ZoneContentKey.NUMBER.key;
        // A missing "number" key sets zoneCount to 0, so a product without zones disables the
        // input.
        this.zoneCount = content.has(key) ? content.get(key).getAsInt() : 0;
        String requiredKey = ZoneContentKey.NUMBER_REQUIRED.key;
        if (content.has(requiredKey)) {
            this.requiredCount = content.get(requiredKey).getAsInt();
        }
        String contentTypeKey = ZoneContentKey.CONTENT_TYPE.key;
        if (content.has(contentTypeKey)) {
            this.contentType = content.get(contentTypeKey).getAsString();
        }
        String minLengthKey = ZoneContentKey.MIN_LENGTH.key;
        if (content.has(minLengthKey)) {
            this.minLength = content.get(minLengthKey).getAsInt();
        }
        String maxLengthKey = ZoneContentKey.MAX_LENGTH.key;
        if (content.has(maxLengthKey)) {
            this.maxLength = content.get(maxLengthKey).getAsInt();
        }
        // refresh runs after every applied content, including the first one in the constructor.
        refresh();
    }

    @Override
    public void addToJson(JsonObject json, boolean askForConfirmation, boolean checkForEmptyValue) {
        JsonArray array = new JsonArray();
        String content = ((ZoneCompoundView) getContent()).getValue();
        // For the value "12, 34", the array ["12","34"] is put with each item trimmed. An empty
        // value puts nothing into the JSON.
        if (content.length() > 0) {
            String[] items = content.split(",");
            for (String item : items) {
                array.add(GsonProvider.getGson().toJsonTree(item.trim()));
            }
            putValue(json, array);
        }
    }

    private class ZoneContentListener extends ContentBinding {
        public ZoneContentListener(FieldViewType viewType) {
            super(viewType);
        }

        @Override
        public boolean isActive() {
            // The binding is active only while the current product defines at least one zone.
            return ZoneViewType.this.zoneCount > 0;
        }
    }

    private class ZoneValidator extends Validator {
        public ZoneValidator(FieldViewType viewType, String errorMessage) {
            super(viewType, errorMessage);
        }

        @Override
        public boolean check(FieldViewType viewType, boolean isInitialCall) {
            // A hidden field, or a requiredCount of 0, always passes. Otherwise at least
            // requiredCount valid values are needed.
            if (ZoneViewType.this.getFormField().getVisibility() == View.GONE || ZoneViewType.this.requiredCount == 0) {
                return true;
            }
            // For example, with requiredCount 2 and one valid value, the check fails and the zone
            // error string applies.
            return ((ZoneCompoundView) ZoneViewType.this.getContent()).getValidValues().size() >= ZoneViewType.this.requiredCount;
        }
    }
}
