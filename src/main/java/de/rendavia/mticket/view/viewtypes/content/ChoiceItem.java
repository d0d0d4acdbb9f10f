/*
 * Holds one choice that Gson reads from the field's JSON, plus the free text the user typed. That
 * text is transient, so Gson neither reads nor writes it. fromJson rejects a choice without a key.
 * getKeyString builds the value that is sent from the key and input, and getDisplayText builds the
 * text that is shown from the label and input.
 */
package de.rendavia.mticket.view.viewtypes.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import de.rendavia.mticket.common.GsonProvider;

/**
 * One choice of a choice field ("choices" of the field): a key, a label, an optional count and,
 * for choices that ask for free text, the input config. The value of such a choice is
 * "key|input".
 */
public class ChoiceItem {

    /**
     * The free-text input a choice asks for.
     */
    public static class InputConfig {
        @SerializedName("title")
        private String title;
        @SerializedName("hint")
        private String hint;
        @SerializedName("max_length")
        private int maxLength;
        @SerializedName("regex")
        private String regex;

        public String getTitle() {
            return title;
        }

        public String getHint() {
            return hint;
        }

        public int getMaxLength() {
            return maxLength;
        }

        public String getRegex() {
            return regex;
        }
    }

    @SerializedName("key")
    private String key;
    @SerializedName("label")
    private String label;
    @SerializedName("count")
    private int count;
    @SerializedName("input")
    private InputConfig inputConfig;
    /**
     * Set at runtime from the user's text; null means no input has been given yet.
     */
    private transient String input;

    public ChoiceItem(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public static ChoiceItem fromJson(JsonElement json) throws JsonParseException {
        ChoiceItem item = GsonProvider.getGson().fromJson(json, ChoiceItem.class);
        // Gson returns null for a JSON null. The key is required because both getKeyString and
        // getLabel depend on it.
        if (item == null || item.key == null) {
            throw new JsonParseException("choice without key: " + json);
        }
        return item;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        // Falls back to the key, so a choice with key "a" and no label shows "a".
        return label != null ? label : key;
    }

    public int getCount() {
        return count;
    }

    public InputConfig getInputConfig() {
        return inputConfig;
    }

    public boolean requiresInput() {
        return inputConfig != null;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    /**
     * The value: the key, followed by "|" and the input when there is one.
     */
    public String getKeyString() {
        // Example: key "other" with input "x" gives "other|x". An empty input still adds the bar
        // and gives "other|", while getDisplayText drops an empty input and shows only the label.
        return input != null ? key + "|" + input : key;
    }

    /**
     * The label, followed by the input when there is one.
     */
    public String getDisplayText() {
        return input != null && input.length() > 0 ? getLabel() + " " + input : getLabel();
    }
}
