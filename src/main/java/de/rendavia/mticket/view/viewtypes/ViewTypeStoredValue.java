/*
 * Carries a value through the form without showing it. It builds no view and ignores clicks and
 * binding. It writes the value into request JSON unless a summary is being built. It saves that
 * value to an instance-state bundle and reads it back on restore.
 */
package de.rendavia.mticket.view.viewtypes;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.google.gson.JsonObject;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;

/**
 * Generic handler for a value which cannot be edited by user, but needs to be carried through the form.
 */
public class ViewTypeStoredValue extends FieldViewType {

    /**
     * Passed to getStateKey together with the class to form the bundle key that saveState writes
     * and restoreState reads.
     */
    private static final String originKey = ViewTypeStoredValue.class.getName() + ".TAG_ORIGIN_VALUE";

    public ViewTypeStoredValue(FormField parent) {
        super(parent);
    }

    @Override
    protected BaseViewHolder createViewHolder(LayoutInflater layoutInflater, ProductField productField) {
        return null;
    }

    @Override
    protected void onItemClicked(BaseViewHolder holder) {
        // empty method stub
    }

    @Override
    protected void bindValue(BaseViewHolder holder, String identifier, int lookup) {
        // empty method stub
    }

    @Override
    public void addToJson(JsonObject json, boolean productFields, boolean summary) {
        // Summary builds leave this value out; only full requests carry it.
        if (!summary) {
            putValue(json, getValue());
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // only original value from text (JSON)
        if (getValue() != null) {
            // A null value is not saved, so restoreState then finds no entry and leaves the
            // current value unchanged.
            outState.putString(getStateKey(ViewTypeStoredValue.class, originKey), getValue());
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        String origin = savedInstanceState.getString(getStateKey(ViewTypeStoredValue.class, originKey));
        if (origin != null) {
            // Only a value that was found is applied, so a bundle without this key changes
            // nothing.
            updateValue(origin);
        }

    }
}
