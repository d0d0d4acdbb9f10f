/*
 * Base controller for a form made of FormFields, optionally grouped into FieldBlocks. It indexes
 * every field by section name and then field name. The constructor indexes each field and attaches
 * its view type to this handler. The fill methods push JSON values into fields, and applyJson
 * collects values back out. validate, setErrors and handleErrors queue UnhandledErrors, which
 * showErrors displays in one dialog, reports to the tracker and then clears. A field may own a
 * sub-handler; findField, fillCustomerField, getViewsOfType, the manifest getters and pass-through
 * filling all recurse into sub-handlers. Lifecycle calls go through completeFilling or resume,
 * pause, saveInstanceState or restoreInstanceState, and onDestroy.
 */
package de.rendavia.mticket.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.manifest.ManifestEntry;
import de.rendavia.mticket.model.manifest.ManifestItem;
import de.rendavia.mticket.model.price.FieldDefinition;
import de.rendavia.mticket.model.price.PriceCorrection;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.tracking.TrackingManager;
import de.rendavia.mticket.view.viewtypes.FieldViewType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FieldHandler {
    /**
     * Keys that fillFields forwards to the sub-handlers of the "subproducts" block when this
     * handler has no such field, or when the value is JSON null.
     */
    private static final ArrayList<String> passThroughFields = new ArrayList<>();
    protected final List<FieldBlock> blocks;
    protected final Context context;
    private boolean enabled;
    protected final List<FormField> fields;
    /**
     * Section name, then field name, then field, all in insertion order. Only mapFieldTypes fills
     * this map, so fields without a product field or section name are missing here. Index lookups
     * cannot find such fields, but loops over this.fields still reach them.
     */
    private final Map<String, Map<String, FormField>> fieldsByBlock = new LinkedHashMap<>();
    /**
     * Errors collected between two showErrors calls.
     */
    private ArrayList<UnhandledError> errors = new ArrayList<>();
    private ArrayList<ResourceDownloadListener> listeners = new ArrayList<>();
    /**
     * Set by resume after the fields' onResume has run, and cleared by pause. Repeated resume
     * calls without a pause in between therefore resume the fields only once.
     */
    private boolean closed = false;

    static {
        passThroughFields.add("location");
        passThroughFields.add("via");
        passThroughFields.add("destination");
        passThroughFields.add("quantity");
    }

    /**
     * When blocks are given, this.fields is rebuilt from their fields in block order and the
     * fields argument is ignored. Otherwise fields must be non-null, and this.blocks stays empty.
     */
    FieldHandler(Context context, List<FieldBlock> blocks, List<FormField> fields) {
        this.context = context;
        if (blocks != null) {
            this.blocks = blocks;
            this.fields = new ArrayList<>();
            for (FieldBlock block : blocks) {
                // Fields are added in block order, so this.fields lists the first block's fields
                // before the second block's.
                for (FormField f : block.getFields()) {
                    this.fields.add(f);
                    mapFieldTypes(f);
                    f.getFieldType().attach(this);
                }
            }
            return;
        }
        this.blocks = new ArrayList<>();
        this.fields = fields;
        for (FormField f : fields) {
            mapFieldTypes(f);
            f.getFieldType().attach(this);
        }
    }

    /**
     * Sets every matching field, not just the first, at this level and in every sub-handler.
     * Returns true when any field anywhere took the value. The value must be readable through
     * getAsString.
     */
    private boolean fillCustomerField(JsonElement value, String key) {
        boolean used = false;
        for (FormField f : this.fields) {
            if (key.equals(f.getProductField().getCustomerField())) {
                f.getFieldType().setValue(value.getAsString());
                used = true;
            }
            FieldHandler subHandler = f.getFieldType().getSubHandler();
            if (subHandler != null) {
                used |= subHandler.fillCustomerField(value, key);
            }
        }
        return used;
    }

    /**
     * Searches only this handler's own index and never recurses. Returns null when either the
     * block or the field name is unknown.
     */
    public FormField findFieldByIdentifier(FieldDefinition id) {
        if (this.fieldsByBlock.containsKey(id.getBlock())) {
            Map<String, FormField> fieldsMap = this.fieldsByBlock.get(id.getBlock());
            if (fieldsMap != null) {
                return fieldsMap.get(id.getField());
            }
            return null;
        }
        return null;
    }

    /**
     * When two fields in one block share a name, an error is logged and the later field replaces
     * the earlier one in the index. Both stay in this.fields.
     */
    private void mapFieldTypes(FormField fieldType) {
        if (fieldType.getProductField() != null && fieldType.getProductField().getSectionName() != null) {
            String blockName = fieldType.getProductField().getSectionName();
            Map<String, FormField> blockMap = this.fieldsByBlock.get(blockName);
            if (blockMap == null) {
                blockMap = new LinkedHashMap<>();
                this.fieldsByBlock.put(blockName, blockMap);
            }
            if (blockMap.containsKey(fieldType.getProductField().getName())) {
                LogCat.e("FieldHandler", "mapFieldTypes() blockMap for block=" + blockName + " contains already a field with the name=" + fieldType.getProductField().getName());
            }
            blockMap.put(fieldType.getProductField().getName(), fieldType);
        }
    }

    public void addFieldListener(FormField.FieldListener listener) {
        for (FormField field : this.fields) {
            field.addListener(listener);
        }
    }

    public void addListener(ResourceDownloadListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Resuming here has no effect if resume already ran without an intervening pause.
     */
    public void completeFilling() {
        for (FormField field : this.fields) {
            field.getFieldType().finishFilling();
        }
        resume();
    }

    /**
     * findField may locate the field inside a sub-handler. When no field matches, the result is
     * only logged.
     */
    public void dispatchActivityResult(FieldDefinition id, int requestCode, int resultCode, Intent data) {
        FormField field = findField(id);
        if (field != null) {
            field.onActivityResult(requestCode, resultCode, data);
            return;
        }
        LogCat.e("FieldHandler", "onActivityResult: field not found: " + String.valueOf(id));
        if (this instanceof ProductFieldHandler) {
            getProductIdentifier().toDisplayString();
        }
    }

    /**
     * Reads the block named "fields".
     */
    public Map<String, FormField> getFields() {
        return getFieldsForBlock("fields");
    }

    protected Map<String, FormField> getFieldsForBlock(String block) {
        Map<String, FormField> result = this.fieldsByBlock.get(block);
        // A missing block gives a fresh empty map, so writes to it do not reach the index. An
        // existing block returns the live index map itself.
        return result != null ? result : new LinkedHashMap<>();
    }

    /**
     * findField and dispatchActivityResult call this only when the handler is a
     * ProductFieldHandler.
     */
    public ProductIdentifier getProductIdentifier() {
        throw new UnsupportedOperationException();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Listeners are called in registration order. A listener must not add or remove listeners from
     * inside onFieldEvent, because the ArrayList iterator would then throw a
     * ConcurrentModificationException.
     */
    public void notifyChanged(FieldEvent event) {
        Iterator<ResourceDownloadListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onFieldEvent(event);
        }
    }

    /**
     * Results are routed only when the Intent carries a FieldDefinition under
     * BaseFragment.ARG_FIELD. Results without data or without that extra are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            FieldDefinition id = (FieldDefinition) data.getParcelableExtra(BaseFragment.ARG_FIELD);
            if (id != null) {
                dispatchActivityResult(id, requestCode, resultCode, data);
            }
        }
    }

    public void pause() {
        for (FormField field : this.fields) {
            field.getFieldType().onPause();
        }
        // Clearing the flag lets the next resume call onResume on the fields again.
        this.closed = false;
    }

    /**
     * Detaches every field from this handler, the counterpart of attach in the constructor.
     */
    public void onDestroy() {
        for (FormField field : this.fields) {
            field.getFieldType().onDetach();
        }
    }

    public void removeListener(ResourceDownloadListener listener) {
        this.listeners.remove(listener);
    }

    public void resume() {
        if (!this.closed) {
            for (FormField field : this.fields) {
                field.getFieldType().onResume();
            }
            this.closed = true;
        }
    }

    public void setEnabled(boolean enabled2) {
        this.enabled = enabled2;
    }

    /**
     * PriceError is used as a FieldDefinition to locate its field. The field's updatePrice may
     * hand back an UnhandledError to queue. An error that matches no field is queued with null as
     * its first argument. Nothing is shown until showErrors runs.
     */
    public void setErrors(PriceError error) {
        FormField field = findField(error);
        if (field != null) {
            UnhandledError unhandled = field.getFieldType().updatePrice(error);
            if (unhandled != null) {
                this.errors.add(unhandled);
                return;
            }
            return;
        }
        LogCat.w("FieldHandler", "setErrors: unhandeled error: " + String.valueOf(error));
        UnhandledError unhandled = new UnhandledError(null, error);
        this.errors.add(unhandled);
    }

    /**
     * A field contributes only when it is enabled, is valid or validationOnly is set, and is
     * editable whenever editFieldsOnly is set. Example: with validationOnly false and
     * editFieldsOnly true, an enabled, valid, non-editable field is skipped.
     */
    public void applyJson(JsonObject json, boolean validationOnly, boolean editFieldsOnly) {
        for (FormField field : this.fields) {
            FieldViewType fieldType = field.getFieldType();
            if (!field.isDisabled() && (validationOnly || !fieldType.isInvalid()) && (!editFieldsOnly || fieldType.isEditable())) {
                fieldType.addToJson(json, validationOnly, editFieldsOnly);
            } else {
                fieldType.isInvalid();
            }
        }
    }

    /**
     * Fills only this handler's own block and does not recurse. JSON nulls and unknown keys are
     * ignored. With onlyIfValueAllowed set, fields that are not accepting values keep their
     * current value.
     */
    public void fillBlock(JsonObject json, String blockName, boolean onlyIfValueAllowed) {
        Map<String, FormField> fields2 = getFieldsForBlock(blockName);
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (!value.isJsonNull()) {
                FormField field = fields2.get(entry.getKey());
                if (field != null) {
                    FieldViewType type = field.getFieldType();
                    if (!onlyIfValueAllowed || type.isAcceptingValues()) {
                        field.getFieldType().setValue(value.getAsString());
                    }
                }
            }
        }
    }

    /**
     * Each key gets the prefix "customer_". For example, {"email": "a@b"} fills every field whose
     * customer field is "customer_email", including fields in sub-handlers. Whether any field took
     * a value is not checked.
     */
    public void fillCustomerFields(JsonObject json) {
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            String key = entry.getKey();
            if (key != null) {
                key = "customer_" + key;
            }
            if (!value.isJsonNull()) {
                fillCustomerField(value, key);
            }
        }
    }

    /**
     * Expects an object that maps block names to objects of field names and values. Blocks this
     * handler does not index are logged and skipped, and block values that are not objects are
     * logged as errors.
     */
    public void fillFields(JsonObject obj) {
        for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
            String blockName = entry.getKey();
            JsonElement blockJson = entry.getValue();
            Map<String, FormField> blockFields = this.fieldsByBlock.get(blockName);
            if (blockFields == null) {
                LogCat.i("FieldHandler", "fillFields: ignoring missing block: " + String.valueOf(blockName));
            } else if (blockJson.isJsonObject()) {
                for (Map.Entry<String, JsonElement> fieldEntry : blockJson.getAsJsonObject().entrySet()) {
                    FormField field = blockFields.get(fieldEntry.getKey());
                    if (field == null || fieldEntry.getValue().isJsonNull()) {
                        // Example: {"fields":{"quantity":2}} with no quantity field here gives
                        // each subproducts sub-handler its own {"fields":{"quantity":2}}. A JSON
                        // null for a pass-through key is forwarded the same way.
                        if (passThroughFields.contains(fieldEntry.getKey())) {
                            for (FormField f : getFieldsForBlock("subproducts").values()) {
                                FieldHandler handler = f.getFieldType().getSubHandler();
                                if (handler != null) {
                                    JsonObject block = new JsonObject();
                                    JsonObject sub = new JsonObject();
                                    sub.add(fieldEntry.getKey(), fieldEntry.getValue());
                                    block.add(blockName, sub);
                                    handler.fillFields(block);
                                }
                            }
                        } else {
                            LogCat.w("FieldHandler", new StringBuilder("fillFields: couldn't find \"")
                                    .append(fieldEntry.getKey()).append("\" in fields").toString());
                        }
                    } else {
                        JsonElement e = fieldEntry.getValue();
                        // Primitives are set through getAsString. Objects and arrays are set as
                        // their JSON text.
                        if (e.isJsonPrimitive()) {
                            field.getFieldType().setValue(e.getAsString());
                        } else {
                            field.getFieldType().setValue(e.toString());
                        }
                    }
                }
            } else {
                LogCat.e("FieldHandler", "fillFields: expected object: " + String.valueOf(blockJson));
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a handler built without blocks, because blocks is then
     * empty.
     */
    public FieldBlock getBlock(int index) {
        return this.blocks.get(index);
    }

    /**
     * A handler that is not a ProductFieldHandler searches only its own index. A product handler
     * searches itself when the definition's product identifier equals its own. Otherwise it
     * searches the subproducts sub-handlers depth-first and returns the first match, or null.
     */
    public FormField findField(FieldDefinition definition) {
        ProductIdentifier productIdentifier = definition.getProductIdentifier();
        if (!(this instanceof ProductFieldHandler)) {
            return findFieldByIdentifier(definition);
        }
        if (getProductIdentifier().equals(productIdentifier)) {
            return findFieldByIdentifier(definition);
        }
        for (FormField f : getFieldsForBlock("subproducts").values()) {
            FieldHandler sub = f.getFieldType().getSubHandler();
            if (sub != null) {
                FormField field = sub.findField(definition);
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Corrections that match no field are only logged. Unlike setErrors, this method never queues
     * them as errors.
     */
    public void handleCorrections(List<PriceCorrection> list) {
        for (PriceCorrection correction : list) {
            FormField field = findField(correction);
            if (field != null) {
                field.getFieldType().applyCorrection(correction);
            } else {
                LogCat.e("FieldHandler", "handleCorrections: unhandled correction: " + String.valueOf(correction));
            }
        }
    }

    /**
     * Queuing every error before a single showErrors call puts all the messages into one dialog.
     */
    public void handleErrors(List<PriceError> list) {
        for (PriceError error : list) {
            setErrors(error);
        }
        showErrors();
    }

    /**
     * Results come in pre-order: a field's own view type, then everything its sub-handler returns.
     * isAssignableFrom also matches subclasses of clazz.
     */
    @SuppressWarnings("unchecked")
    public <T extends FieldViewType> List<T> getViewsOfType(Class<T> clazz) {
        List<T> resultList = new ArrayList<>();
        for (FormField field : this.fields) {
            FieldViewType fieldType = field.getFieldType();
            if (clazz.isAssignableFrom(fieldType.getClass())) {
                resultList.add((T) fieldType);
            }
            FieldHandler subHandler = fieldType.getSubHandler();
            if (subHandler != null) {
                resultList.addAll(subHandler.getViewsOfType(clazz));
            }
        }
        return resultList;
    }

    /**
     * Checks only this handler's fields, in field order, including disabled ones, and does not
     * look into sub-handlers. Returns null when none is invalid.
     */
    public FormField findFirstInvalidField() {
        FormField result = null;
        Iterator<FormField> it = this.fields.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            FormField formField = it.next();
            if (formField.getFieldType().isInvalid()) {
                result = formField;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the position of the block that equals the field's form. When no block matches, the
     * result is blocks.size(); for example, three blocks give 3.
     */
    public int indexOfField(FormField createInterceptField) {
        int index = 0;
        Iterator<FieldBlock> it = this.blocks.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            FieldBlock block = it.next();
            if (createInterceptField.getForm().equals(block)) {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * Collects view types that implement ManifestEntry, recursing into sub-handlers in the same
     * order as getViewsOfType.
     */
    public List<ManifestEntry> getManifestLists() {
        ArrayList<ManifestEntry> list = new ArrayList<>();
        for (FormField field : this.fields) {
            FieldViewType fieldWorker = field.getFieldType();
            if (fieldWorker instanceof ManifestEntry) {
                list.add((ManifestEntry) fieldWorker);
            }
            FieldHandler sub = fieldWorker.getSubHandler();
            if (sub != null) {
                list.addAll(sub.getManifestLists());
            }
        }
        return list;
    }

    public List<ManifestItem> getManifestFields() {
        ArrayList<ManifestItem> list = new ArrayList<>();
        for (FormField field : this.fields) {
            FieldViewType fieldWorker = field.getFieldType();
            if (fieldWorker instanceof ManifestItem) {
                list.add((ManifestItem) fieldWorker);
            }
            FieldHandler subHandler = fieldWorker.getSubHandler();
            if (subHandler != null) {
                list.addAll(subHandler.getManifestFields());
            }
        }
        return list;
    }

    /**
     * A null bundle, as on first creation, is skipped. saveInstanceState has no such check.
     */
    public void restoreInstanceState(Bundle data) {
        if (data != null) {
            for (FormField type : this.fields) {
                type.getFieldType().restoreState(data);
            }
        }
    }

    public void saveInstanceState(Bundle data) {
        for (FormField type : this.fields) {
            type.getFieldType().saveState(data);
        }
    }

    /**
     * The joined message goes both to the dialog and to a "global" error event. The queue is
     * cleared in every case, so each error is shown at most once.
     */
    protected void showErrors() {
        if (this.errors.size() > 0) {
            ErrorDialogs.createBaseBuilder(this.context).setMessage(UnhandledError.joinErrorMessages(this.errors)).show();
            TrackingManager.getTracker().trackErrorEvent("global", UnhandledError.joinErrorMessages(this.errors));
        }
        this.errors.clear();
    }

    public void resetValues() {
        for (FormField field : this.fields) {
            field.getFieldType().reset();
        }
    }

    /**
     * Walks the blocks, not this.fields. A handler built without blocks therefore checks nothing
     * and returns false, although queued errors are still shown. Disabled fields are skipped. With
     * displayErrors false, the method returns true at the first field whose validate returns true,
     * and skips showErrors, so anything added to the error list stays queued. With displayErrors
     * true, every field is checked before the errors are shown.
     */
    public boolean validate(boolean displayErrors) {
        boolean foundInvalid = false;
        for (FieldBlock block : this.blocks) {
            for (FormField field : block.getFields()) {
                if (!field.isDisabled() && field.getFieldType().validate(displayErrors, this.errors)) {
                    if (!displayErrors) {
                        return true;
                    }
                    foundInvalid = true;
                }
            }
        }
        showErrors();
        return foundInvalid;
    }
}
