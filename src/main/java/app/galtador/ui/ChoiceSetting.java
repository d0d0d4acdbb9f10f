/*
 * A Setting that stores the chosen option key as a string, together with a drawable name. The
 * selected index is found by looking the key up among the options. setValue notifies observers
 * only when the key actually changes.
 */
package app.galtador.ui;

/**
 * A setting with exactly one chosen option; its value is the option key.
 */
public class ChoiceSetting extends Setting {

    private final String drawable;
    private String value;

    public ChoiceSetting(String label, String description, String key, String drawable, String value, SettingOption[] options) {
        super(label, description, key, options);
        this.drawable = drawable;
        this.value = value;
    }

    /**
     * The name of the drawable resource shown beside the setting.
     */
    public final String getDrawable() {
        return drawable;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    /**
     * @return the index of the chosen option, or -1
     */
    public final int getSelectedIndex() {
        return indexOf(value);
    }

    /**
     * Chooses the option; observers are told only of a real change.
     */
    public final void setValue(String value) {
        // The comparison is null-safe, so a repeated key, or null set after null, sends no
        // notification.
        if (!ObjectUtils.equal(this.value, value)) {
            this.value = value;
            notifyObservers();
        }
    }
}
