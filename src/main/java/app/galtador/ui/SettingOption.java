/*
 * Immutable choice of a setting. The key is what Setting.indexOf matches and what is stored, while
 * name and description are the texts shown for it.
 */
package app.galtador.ui;

/**
 * One choice of a setting: the stored key, the shown name and an optional description.
 */
public class SettingOption {

    private final String key;
    private final CharSequence name;
    private final CharSequence description;

    public SettingOption(String key, CharSequence name, CharSequence description) {
        this.key = key;
        this.name = name;
        this.description = description;
    }

    public final String getKey() {
        return key;
    }

    public final CharSequence getName() {
        return name;
    }

    public final CharSequence getDescription() {
        return description;
    }
}
