/*
 * Two methods that set and read a field's value through a key rather than through its shown text.
 */
package de.rendavia.mticket.view.fieldtype;

/**
 * A field type whose value can be set by key, so a saved ticket user can fill it.
 */
public interface SelectableFieldType {

    void setChoiceByKey(String key);

    String getSelectedKey();
}
