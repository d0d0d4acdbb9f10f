/*
 * A settings row for a ChoiceSetting: its value text is the chosen option's name, and a tap opens
 * a single-choice dialog of all option names with the current one checked. The row is itself the
 * dialog's click listener: it writes the tapped option's key back to the setting and then closes
 * the dialog.
 */
package app.galtador.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a {@link ChoiceSetting}; a tap offers its options in a single-choice dialog.
 */
public class ChoiceSettingItem extends SettingItem implements DialogInterface.OnClickListener {

    private final ChoiceSetting setting;

    public ChoiceSettingItem(Context context, ChoiceSetting setting) {
        super(context);
        this.setting = setting;
    }

    @Override
    public final Setting getSetting() {
        return setting;
    }

    @Override
    protected final CharSequence getValueText() {
        int index = setting.getSelectedIndex();
        // With no valid selection (index -1), the row shows no value text.
        return (index >= 0) ? setting.getOptions()[index].getName() : null;
    }

    @Override
    public final void onClick(View v) {
        SettingOption[] options = setting.getOptions();
        CharSequence[] names = new CharSequence[options.length];
        for (int i = 0; i < options.length; i++) {
            names[i] = options[i].getName();
        }
        new AlertDialog.Builder(getContext())
                .setTitle(setting.getLabel())
                .setSingleChoiceItems(names, setting.getSelectedIndex(), this)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which indexes getOptions in the same order that names was built, so it maps straight to
        // the tapped option.
        setting.setValue(setting.getOptions()[which].getKey());
        dialog.dismiss();
    }
}
