/*
 * Shows a multi-choice setting as a settings row. The value text lists the names of the chosen
 * options, and a tap opens a check-box dialog whose choices take effect only on OK. It relies on
 * the setting's options and keys sharing one index order.
 */
package app.galtador.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a {@link MultiChoiceSetting}; a tap offers its options with check boxes, and OK keeps
 * the checked ones.
 */
public class MultiChoiceSettingItem extends SettingItem {

    private final MultiChoiceSetting setting;

    public MultiChoiceSettingItem(Context context, MultiChoiceSetting setting) {
        super(context);
        this.setting = setting;
    }

    @Override
    public final Setting getSetting() {
        return setting;
    }

    @Override
    protected final CharSequence getValueText() {
        StringBuilder text = new StringBuilder();
        SettingOption[] options = setting.getOptions();
        // With options [Bus, Tram, Train] and Bus and Train chosen, the text is "Bus, Train"; with
        // nothing chosen it is empty.
        for (int i = 0; i < options.length; i++) {
            if (setting.isSelected(i)) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(options[i].getName());
            }
        }
        return text;
    }

    @Override
    public final void onClick(View v) {
        SettingOption[] options = setting.getOptions();
        CharSequence[] names = new CharSequence[options.length];
        // Final so both listeners share it: ticks update it while the dialog is open, and OK
        // passes the whole array to setSelected.
        final boolean[] checked = new boolean[options.length];
        for (int i = 0; i < options.length; i++) {
            names[i] = options[i].getName();
            checked[i] = setting.isSelected(i);
        }
        new AlertDialog.Builder(getContext())
                .setTitle(setting.getLabel())
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel or dismissal leaves the setting unchanged because only OK writes,
                        // and an OK without changes triggers no notification.
                        setting.setSelected(checked);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
