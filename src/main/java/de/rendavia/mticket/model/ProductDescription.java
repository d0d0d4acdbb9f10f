/*
 * Holds a product form's title with its ordered label-to-value lines, and turns them into text. A
 * favourite stores it as JSON in its description. fromItem reads that JSON back with the shared
 * Gson instance and gives null instead of throwing when the description is missing or unreadable.
 * getText joins the lines in the map's order.
 */
package de.rendavia.mticket.model;

import com.google.gson.JsonParseException;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.product.FavoriteItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Summary of a filled product form: the product name as title and the summary lines (label to
 * value, in field order). A favourite keeps it as JSON in its description.
 */
public class ProductDescription {

    private String title;
    /**
     * A LinkedHashMap, so the lines keep the order they were put in, which getText follows.
     */
    private LinkedHashMap<String, String> parameters;

    public ProductDescription(String title, LinkedHashMap<String, String> parameters) {
        this.title = title;
        this.parameters = parameters;
    }

    /**
     * Reads the description JSON a favourite was saved with. Returns null when the favourite has
     * no description or it is not such JSON.
     */
    public static ProductDescription fromItem(FavoriteItem item) {
        if (item == null || item.getDescription() == null) {
            return null;
        }
        try {
            // JSON that parses but lacks these keys gives an instance with null fields rather than
            // null.
            return GsonProvider.getGson().fromJson(item.getDescription(), ProductDescription.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LinkedHashMap<String, String> getParameters() {
        return parameters;
    }

    /**
     * The summary lines as text, one "label: value" line each, or null without lines.
     */
    public String getText() {
        if (parameters == null || parameters.isEmpty()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            // A newline goes only between lines, none at the end. For example Zone→A, Adults→2
            // gives "Zone: A\nAdults: 2", and a null value is appended as "null".
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(entry.getKey()).append(": ").append(entry.getValue());
        }
        return text.toString();
    }
}
