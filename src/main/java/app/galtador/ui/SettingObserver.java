/*
 * Callback interface; the setting passed is the one whose value changed.
 */
package app.galtador.ui;

/**
 * Told when the value of a {@link Setting} changed.
 */
public interface SettingObserver {
    void onSettingChanged(Setting setting);
}
