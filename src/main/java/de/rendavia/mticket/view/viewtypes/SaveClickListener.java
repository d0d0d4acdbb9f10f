/*
 * Validates the text typed for a choice that needs extra input, first against an optional maximum
 * length and then against an optional regular expression. If both checks pass it stores the text
 * on the choice, makes that choice the owner's selection and dismisses the dialog. Otherwise it
 * writes an error message into the owner's error view.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.DialogInterface;

import de.rendavia.mticket.helper.PatternHelper;
import de.rendavia.mticket.view.viewtypes.content.ChoiceItem;

import app.galtador.ui.R;

/**
 * Checks the entered text of a choice and applies it when valid.
 */
class SaveClickListener implements DialogInterface.OnClickListener {

    /**
     * Supplies the input and error views that showInputDialog creates, so this listener only works
     * after that dialog has been built.
     */
    final SingleChoiceViewType owner;
    final ChoiceItem choice;

    /**
     * @param owner the SingleChoiceViewType, that invoked this OnClickListener
     * @param choice the current Choice
     */
    SaveClickListener(SingleChoiceViewType owner, ChoiceItem choice) {
        this.owner = owner;
        this.choice = choice;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reads the owner's current inputField, which showInputDialog assigns just before it
        // creates this listener.
        String validate = owner.inputField.getText().toString();

        // A max length of 0 means no limit; for example, with a limit of 10 a 12-character entry
        // fails here, shows the too-long error and never reaches dismiss.
        if ((choice.getInputConfig().getMaxLength() == 0) || (validate.length() <= choice.getInputConfig().getMaxLength())
            ) {

            boolean passed = true;

            // A null or empty regex skips the pattern check; matches() requires the whole input to
            // match, not just a part of it.
            if (choice.getInputConfig().getRegex() != null && choice.getInputConfig().getRegex().length() > 0) {
                passed = PatternHelper.compile(choice.getInputConfig().getRegex()).matcher(validate).matches();
            }

            if (passed) {
                // The input is stored on the choice before owner.setChoice, so the owner updates
                // the field value from the choice with its input already set.
                choice.setInput(validate);
                owner.setChoice(choice);
                dialog.dismiss();
            }
            else owner.errorView.setText(R.string.field2_no_regex_match);
        } else {
            owner.errorView.setText(R.string.field2_too_long);
        }
    }

}
