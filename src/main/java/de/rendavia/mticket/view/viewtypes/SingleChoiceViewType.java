/*
 * Lets a form field select one item from a list of choices parsed from the field's "choices" JSON
 * parameter and shown as a dialog list. Some choices need extra free text, which is typed into a
 * second dialog and checked by SaveClickListener before the selection is applied. The selection
 * lives in selectedChoice and is pushed to the form through updateValue. Stored values are key
 * strings in which "key|input" carries the typed text after the first pipe, as split by
 * parseChoice. getChoices builds the list lazily once, and findChoice, buildDialog and onClick
 * share it. inputField and errorView are shared with SaveClickListener and are set only by
 * showInputDialog.
 */
package de.rendavia.mticket.view.viewtypes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.StringHelper;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.validator.NegatedValidator;
import de.rendavia.mticket.view.validator.Validator;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewtypes.content.ChoiceItem;

import app.galtador.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SingleChoiceViewType extends DialogViewType2 {
    /**
     * Tag used with getStateKey to store the selected key string in the saved-state bundle.
     */
    private static final String choiceKeyTag = SingleChoiceViewType.class.getName() + ".TAG_CHOCIE_KEY";
    private ChoiceItem selectedChoice;
    private ViewGroup dialogLayout;
    private List<ChoiceItem> choices;
    /**
     * Package-visible so SaveClickListener can read the entered text and show errors; null until
     * showInputDialog has run.
     */
    EditText inputField;
    TextView errorView;

    public SingleChoiceViewType(FormField field) {
        super(field);
        validateRequired();
    }

    private void validateRequired() {
        // If a NegatedValidator is present, it is treated as the required check and given the
        // default "field required" message when it has no text of its own.
        int required = getValidators().indexOfType(NegatedValidator.class);
        if (required >= 0) {
            Validator req = (NegatedValidator) getValidators().get(required);
            if (!StringHelper.hasText(req.getMessage())) {
                req.setMessage(getContext().getString(R.string.field_required));
            }
        }
    }

    public List<ChoiceItem> getChoices() {
        // Built on first use; createChoices also assigns the field itself, so later calls return
        // the same list instance.
        if (choices == null) {
            choices = createChoices();
        }
        return choices;
    }

    @Override
    public void setValue(String key) {
        // Only the key part is used for the lookup, e.g. "7|Smith" looks up key "7". The full
        // string, including the input, then goes to setChoiceByKey; an unknown key leaves the
        // current selection unchanged.
        ChoiceItem choice = parseChoice(key);
        choice = findChoice(choice.getKey());

        if (choice != null) {
            setChoiceByKey(key);
        }
    }

    @Override
    protected String getDisplayValue() {
        if (selectedChoice != null) {
            return selectedChoice.getDisplayText();
        }

        return null;
    }

    @Override
    public String getSelectedKey() {
        return selectedChoice != null ? selectedChoice.getKeyString() : null;
    }

    @Override
    public String getValueKey() {
        // value is same as key here
        return getSelectedKey();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative (delete) case clears the selection and dismisses, then falls through into
        // the neutral case's break. The neutral button does nothing here.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                setChoice((ChoiceItem) null);
                dialog.dismiss();
            case DialogInterface.BUTTON_NEUTRAL:
                break;

            default:
                // Item indices from setItems are 0 or more, while button constants are negative,
                // so this range check admits only real list items.
                if (which >= 0 && which < getChoices().size()) {
                    clearError();

                    ChoiceItem selectedChoice = getChoices().get(which);

                    // A choice that needs input is not selected yet; it becomes selected only when
                    // SaveClickListener accepts the text. Picking the already selected plain
                    // choice (the same instance) changes nothing.
                    if (selectedChoice != null && selectedChoice.requiresInput()) {
                        showInputDialog(selectedChoice);
                    }
                    else if (selectedChoice != this.selectedChoice) {
                        setChoice(selectedChoice);
                    }
                }
        }
    }

    /**
     * A missing or non-array "choices" parameter yields an empty list. Entries that fail to parse
     * are logged and skipped, so list indices refer only to the choices that parsed.
     */
    protected List<ChoiceItem> createChoices() {
        List<ChoiceItem> choices = new ArrayList<>();

        JsonElement choicesData = getFormField().getProductField().getParams().get("choices");

        if (!GsonProvider.isJsonNull(choicesData) && choicesData.isJsonArray()) {
            for (JsonElement choiceData : choicesData.getAsJsonArray()) {
                try {
                    ChoiceItem choice = ChoiceItem.fromJson(choiceData);
                    choices.add(choice);
                } catch (JsonParseException ex) {
                    LogCat.stackTrace("ViewTypeDialogSingleChoice", "createChoices", ex);
                }
            }
        }

        this.choices = choices;
        return this.choices;
    }

    @Override
    public void saveState(Bundle bundle) {
        // Only the key string is saved; restoreState resolves it back to a ChoiceItem from the
        // list.
        if (selectedChoice != null) {
            String keyString = selectedChoice.getKeyString();
            bundle.putString(getStateKey(SingleChoiceViewType.class, choiceKeyTag), keyString);
        }
    }

    protected void showInputDialog(final ChoiceItem selectedChoice) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(selectedChoice.getInputConfig().getTitle());

        // The form field is passed as parent only for layout parameters; the view is not attached
        // to it.
        dialogLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.field2_dialog, getFormField(), false);

        // The hint view is filled and made visible only for a non-empty hint.
        if (selectedChoice.getInputConfig().getHint() != null && selectedChoice.getInputConfig().getHint().length() > 0) {
            TextView hintField = dialogLayout.findViewById(R.id.field2_hint);
            hintField.setText(selectedChoice.getInputConfig().getHint());
            hintField.setVisibility(View.VISIBLE);
        }

        inputField = dialogLayout.findViewById(R.id.field2_input);
        // Pre-fills the field with any input entered for this choice earlier.
        inputField.setText(selectedChoice.getInput());
        errorView = dialogLayout.findViewById(R.id.field2_error);

        //Dialog wiring
        builder.setView(dialogLayout);

        SaveClickListener listener = new SaveClickListener(this, selectedChoice);
        builder.setPositiveButton(R.string.dialog_set, listener);

        CancelClickListener cancellistener = new CancelClickListener(this);
        builder.setNegativeButton(R.string.dialog_cancel, cancellistener);

        AlertDialog dialog = builder.create();
        dialog.show();

        UiHelper.showKeyboard(inputField);

        // keeps the dialog open while the input is invalid
        DialogButtonListener buttonListener = new DialogButtonListener(dialog, listener, AlertDialog.BUTTON_POSITIVE);
        // getButton returns the button only after show(), so this replacement of the positive
        // click handler has to stay after dialog.show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(buttonListener);
    }

    @Override
    public void addToSummary(Map<String, String> selected, boolean justEdits) {
        if (selectedChoice != null && (!justEdits || hasChanged())) {
            selected.put(getTitle(), selectedChoice != null ? selectedChoice.getDisplayText() : null);
        }
    }

    public ChoiceItem getSelectedChoice() {
        return selectedChoice;
    }

    @Override
    public void addToJson(JsonObject jobj, boolean withReferences, boolean included) {
        if (selectedChoice != null) {
            // Writes the key string, which may carry the entered input after a pipe.
            putValue(jobj, selectedChoice.getKeyString());
        }
    }

    @Override
    protected void bindValue(BaseViewHolder viewHolder, String text, int bind) {
        // Convert key to display text when binding text (1)
        ChoiceItem choice = findChoice(text);
        // Other bind modes, and text that matches no choice key, are passed through unchanged.
        super.bindValue(viewHolder, (choice != null && bind == 1 ? choice.getLabel() : text), bind);
    }

    /**
     * Matches the full key exactly; the current selection is checked first, then the list in
     * order, so with duplicate keys the first one wins. Returns null for a null or unknown key.
     */
    public ChoiceItem findChoice(String keyString) {
        if (keyString == null) {
            return null;
        }

        if (selectedChoice != null && selectedChoice.getKey().equals(keyString)) {
            return selectedChoice;
        }

        for (ChoiceItem choice : getChoices()) {
            if (choice.getKey().equals(keyString)) {
                return choice;
            }
        }

        return null;
    }

    @Override
    public AlertDialog.Builder buildDialog(AlertDialog.Builder builder) {
        // Delete and cancel buttons exist only for optional fields; a required field can only be
        // changed by picking an item.
        if (!getFormField().isRequired()) {
            builder.setNegativeButton(getResources().getString(R.string.dialog_delete), this);
            builder.setNeutralButton(getResources().getString(R.string.dialog_cancel), this);
        }

        List<ChoiceItem> choices = getChoices();
        // Labels are listed in the same order as getChoices(), so the index passed to onClick maps
        // straight back to a choice.
        String[] choiceArray = new String[choices.size()];

        for (int i = 0; i < choiceArray.length; i++) {
            choiceArray[i] = choices.get(i).getLabel();
        }

        return builder.setItems(choiceArray, this);
    }

    @Override
    public void restoreState(Bundle bundle) {
        String keyString = bundle.getString(getStateKey(SingleChoiceViewType.class, choiceKeyTag));

        if (keyString != null) {
            // The saved "key|input" is split again and the input is copied onto the list's
            // ChoiceItem before it becomes the selection and its label is bound as text.
            ChoiceItem parsed = parseChoice(keyString);
            ChoiceItem choice = findChoice(parsed.getKey());

            if (choice != null) {
                choice.setInput(parsed.getInput());
                selectedChoice = choice;
                bindValue(getViewHolder(), selectedChoice.getLabel(), 1);
            }
        }
    }

    @Override
    public void setChoiceByKey(String keyString) {
        // The raw string goes to updateValue before it is resolved, so the form value changes even
        // when no choice matches.
        updateValue(keyString, true);

        if (keyString == null) {
            selectedChoice = null;
        } else {
            ChoiceItem selected = null;
            ChoiceItem parsed = parseChoice(keyString);
            ChoiceItem choice = findChoice(parsed.getKey());

            if (choice != null) {
                choice.setInput(parsed.getInput());
                selected = choice;
            } else if (!keyString.contains("|")) {
                if (selectedChoice != null && selectedChoice.getLabel().equals(keyString)) {
                    selected = selectedChoice;
                } else {
                    for (ChoiceItem item : getChoices()) {
                        if (item.getLabel().equals(keyString)) {
                            selected = item;
                            break;
                        }
                    }
                }
            }

            // When nothing matched, a warning is logged and the selection becomes null, dropping
            // any earlier choice.
            if (selected == null) {
                LogCat.w("ViewTypeDialogSingleChoice", "setChoiceByKeyString: No choice found! choice=" + selected
                        + " keyString=" + keyString);
            }

            selectedChoice = selected;
        }
    }

    /**
     * The form value is set from the choice's key string, or null to clear, and then
     * selectedChoice is replaced.
     */
    public void setChoice(ChoiceItem choice) {
        if (choice == null) {
            updateValue(null, true);
        } else {
            updateValue(choice.getKeyString(), true);
        }

        selectedChoice = choice;
    }

    /**
     * Splits at the first pipe: "5|abc|d" gives key "5" and input "abc|d"; with no pipe the whole
     * value is the key and input is null. Expects a non-null value; the returned item has no
     * label.
     */
    private static ChoiceItem parseChoice(String value) {
        String keyString = value;
        int loc = keyString.indexOf("|");

        if (loc >= 0) {
            keyString = keyString.substring(0, loc);
        }

        String name = null;
        if (loc >= 0) {
            name = value.substring(loc + 1);
        }

        ChoiceItem choice = new ChoiceItem(keyString, null);
        choice.setInput(name);

        return choice;
    }

}
