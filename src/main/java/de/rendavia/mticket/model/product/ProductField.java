/*
 * Holds one field definition exactly as the backend JSON gives it, filled by Gson through the
 * SerializedName keys. Most accessors return the stored value. The JSON object getters substitute
 * an empty object for a missing one, getCondition takes the type out of visible_if, and
 * getCustomerField falls back to the identifier. Only some fields have setters, so the rest are
 * set only by parsing.
 */
package de.rendavia.mticket.model.product;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import de.rendavia.mticket.common.GsonProvider;

/**
 * The definition of one form field inside a LayoutBlock: its identifier (the key its value is
 * written under), type, texts, the section (block) it belongs to, its options ("params"), its
 * visibility condition ("visible_if") and its validators.
 */
public class ProductField {

    @SerializedName("identifier")
    private String identifier;
    @SerializedName("type")
    private String type;
    @SerializedName("label")
    private String label;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("group")
    private String group;
    @SerializedName("section")
    private String section;
    @SerializedName("params")
    private JsonObject params;
    @SerializedName("properties")
    private JsonObject properties;
    @SerializedName("attributes")
    private JsonObject attributes;
    @SerializedName("content")
    private JsonObject content;
    @SerializedName("html")
    private boolean html;
    @SerializedName("html_content")
    private String htmlContent;
    @SerializedName("text")
    private String text;
    @SerializedName("text_only")
    private boolean textOnly;
    @SerializedName("visible_if")
    private JsonObject visibleIf;
    /**
     * Kept as a raw JSON array; nothing in this class interprets the validators.
     */
    @SerializedName("validators")
    private JsonArray validators;
    @SerializedName("value")
    private String value;
    @SerializedName("customer_field")
    private String customerField;
    @SerializedName("hint")
    private String hint;
    @SerializedName("write_only")
    private boolean writeOnly;

    public ProductField() {
    }

    /**
     * Returns the identifier, which is what LayoutBlock.getField matches a name against.
     */
    public String getName() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A write-only field (a card number, say) is not shown again once the payment is saved.
     */
    public boolean isWriteOnly() {
        return writeOnly;
    }

    public String getHint() {
        return hint;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * The block the value of this field is written under, for example "fields" or "customer".
     */
    public String getSectionName() {
        return section;
    }

    /**
     * The JSON objects below are empty, never null, when the definition has none.
     */
    public JsonObject getParams() {
        // The empty object is created on each call and not stored, so entries added to it are
        // lost; to keep options, setOptions has to be called.
        return params != null ? params : new JsonObject();
    }

    /**
     * Sets the options ("params") of the field, such as its input type.
     */
    public void setOptions(JsonObject options) {
        // Writes the "params" field that getParams reads.
        this.params = options;
    }

    public JsonObject getProperties() {
        return properties != null ? properties : new JsonObject();
    }

    public JsonObject getAttributes() {
        return attributes != null ? attributes : new JsonObject();
    }

    public JsonObject getContent() {
        return content != null ? content : new JsonObject();
    }

    public boolean isHtml() {
        return html;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getText() {
        return text;
    }

    public boolean isTextOnly() {
        return textOnly;
    }

    /**
     * A field of type "product" holds a whole cart product of another product as its value.
     */
    public boolean isProductReference() {
        // Compares with the constant first, so a null type gives false rather than throwing.
        return "product".equals(type);
    }

    public JsonObject getVisibleIf() {
        return visibleIf;
    }

    /**
     * The type of the visibility condition ("always", "never", "on_demand", "condition"), or null
     * when the field has none.
     */
    public String getCondition() {
        // The checks run left to right: a missing visible_if gives null, then the type entry must
        // pass isJsonNull and be a primitive. An object or array under "type" yields null instead
        // of reaching getAsString, which would fail on it.
        if (visibleIf == null || GsonProvider.isJsonNull(visibleIf.get("type")) || !visibleIf.get("type").isJsonPrimitive()) {
            return null;
        }
        // A number or boolean primitive is returned as its text; for example, true becomes "true".
        return visibleIf.get("type").getAsString();
    }

    public JsonArray getValidators() {
        return validators;
    }

    /**
     * The value the backend already holds for this field, such as a stored customer value.
     */
    public String getValue() {
        return value;
    }

    /**
     * The customer data key that prefills this field ("customer_" and the key); without
     * "customer_field" the identifier.
     */
    public String getCustomerField() {
        // Only a null customer_field falls back to the identifier; any non-null value is returned
        // unchanged.
        return customerField != null ? customerField : identifier;
    }
}
