/*
 * Form field for picking a stored ticket user, whose personalization values then fill the form's
 * other selectable fields. The user is chosen through setValue with a user id, from restored
 * state, from the list or edit fragments via onActivityResult (request codes 11 and 12), or by
 * resolveUnknownUser, which looks up the values already entered in those fields. After each
 * change, updateFields copies the user's values into the other fields, hides those that received a
 * value, shows the empty ones and rebuilds the name text shown here. userFields is collected
 * lazily from the form, and nameView and iconView come from createViewHolder, which must run
 * before updateDisplay.
 */
package de.rendavia.mticket.view.viewtypes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.fragment.ticketuser.TicketUserEditFragment;
import de.rendavia.mticket.fragment.ticketuser.TicketUserListFragment;
import de.rendavia.mticket.helper.HtmlHelper;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.model.ticketuser.TicketUser;
import de.rendavia.mticket.modelutils.FieldNameUtils;
import de.rendavia.mticket.peer.ticketuser.TicketUserPeer;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.UnhandledError;
import de.rendavia.mticket.view.fieldtype.SelectableFieldType;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.PlainViewHolder;

import app.galtador.ui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TicketUserViewType extends FieldViewType implements Validatable {
    private static final String ticketUserTag = TicketUserViewType.class.getName() + ".TAG_TICKET_USER";

    /**
     * Reused for each update: cleared and refilled with first name, last name and birthday in
     * updateFields.
     */
    private final SpannableStringBuilder displayText = new SpannableStringBuilder();

    private TextView nameView;
    private ImageView iconView;
    private TicketUser selectedUser;
    /**
     * The form's other fields whose type is SelectableFieldType; stays null until
     * collectUserFields runs first.
     */
    private List<FormField> userFields;
    private TicketUserPeer userRepository;


    public TicketUserViewType(FormField field, boolean disabled) {
        super(field, disabled);
        Context context = getContext().getApplicationContext();
        DatabaseProvider databaseProvider = DatabaseProvider.getInstance(context);
        userRepository = new TicketUserPeer(context, databaseProvider);
    }

    @Override
    public void setValue(String userId) {
        long uid = -1;

        // Null, "true" or non-numeric text all mean no user: "42" looks up user 42, while "abc"
        // leaves -1. The value passed to updateValue is always the parsed id, so "abc" is stored
        // as "-1".
        if (userId != null && !userId.equals("true")) {
            try {
                uid = Long.parseLong(userId);
            } catch (NumberFormatException e) {
                // not a user id, keep -1
            }
        }

        if (uid == -1) {
            selectedUser = null;
        } else {
            selectedUser = userRepository.getUser(uid);
        }

        updateValue(String.valueOf(uid), true);
        updateFields();
    }

    private void collectUserFields() {
        List<FormField> userFields = new ArrayList<>();
        // Check for all Fields which might have user values
        for (FormField field : getFormField().getForm().getFields()) {
            // Skips this field itself so it is never filled from the user's values.
            if (field != getFormField() && field.getFieldType() instanceof SelectableFieldType) {
                userFields.add(field);
            }
        }

        this.userFields = userFields;
    }

    private void updateFields() {
        if (userFields == null) {
            collectUserFields();
        }

        // With no user, every user field is hidden and cleared.
        if (selectedUser == null) {
            for (FormField field : userFields) {
                field.getViewType().setVisible(false);
                field.getViewType().setChoiceByKey((String) null);
            }
        } else {
            HashMap<String, String> values = selectedUser.getPersonalization();
            final SpannableStringBuilder display = displayText;
            final RelativeSizeSpan sizeSmall = HtmlHelper.SMALL_SIZE_SPAN;

            // Reset display
            display.clearSpans();
            display.clear();

            // Update display text
            FormField field = findFieldByKey("first_name");
            if (field != null) {
                fillField(field, values, display, true);
            }

            field = findFieldByKey("last_name");
            if (field != null) {
                // Store the last name as well
                fillField(field, values, display, false);
            }

            field = findFieldByKey("birthday");
            if (field != null) {
                fillField(field, values, display, true);
            }

            // The remaining fields get the user's values without adding anything to the display
            // text.
            for (FormField searchField : userFields) {
                String fieldName = FieldNameUtils.toKey((searchField.getProductField().getName()));
                if ("first_name".equals(fieldName) == false &&
                        "last_name".equals(fieldName) == false &&
                        "birthday".equals(fieldName) == false) {
                    fillField(searchField, values, null, false);
                }
            }
        }

        updateDisplay();

        // The form is notified once, after every field has been updated.
        getFormField().notifyValueChanged();
    }

    private void updateDisplay() {
        if (selectedUser == null) {
            // With no user, the "me" text and the default image are shown.
            nameView.setText(R.string.tickeos_ticketuser_me);
            iconView.setImageResource(R.drawable.tickeos_default_user_image);
        } else {
            nameView.setText(displayText);

            // Set image
            Bitmap image = selectedUser.getImage();
            byte[] imageData = selectedUser.getImageBytes();

            // Stored image bytes are decoded only when no bitmap is cached yet; a scaled copy is
            // saved on the user, while this call shows the decoded bitmap.
            if (image == null && imageData != null) {
                image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

                if (image != null) {
                    selectedUser.setImage(TicketUser.scaleBitmap(image));
                }
            }

            if (image != null) {
                iconView.setImageBitmap(image);
            } else {
                iconView.setImageResource(R.drawable.tickeos_default_user_image);
            }
        }
    }

    @Override
    public void saveState(Bundle bundle) {
        if (selectedUser != null) {
            // The whole user is stored as a Parcelable, so restoring it needs no database lookup.
            bundle.putParcelable(getStateKey(TicketUserViewType.class, ticketUserTag), selectedUser);
        }
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.tickeos_title_ticketuser);
    }

    @Override
    protected String getDisplayValue() {
        return selectedUser != null ? selectedUser.getDisplayName()
                : getContext().getString(R.string.tickeos_ticketuser_me);
    }

    @Override
    public void refresh() {
        updateFields();
    }

    /**
     * Collects the non-empty values of the user fields, keyed by normalized field name, and looks
     * up a matching stored user. A match becomes the selection. With no match, the selection is
     * cleared and a dialog offers to create the user; if no field has a value, nothing happens.
     */
    public void resolveUnknownUser() {
        if (userFields == null) {
            collectUserFields();
        }

        HashMap<String, String> userValues = new HashMap<>();
        boolean hasValue = false;

        for (FormField field : userFields) {
            String value = field.getViewType().getSelectedKey();
            String fieldRawName = field.getProductField().getName();
            if (value != null && value.length() > 0) {
                // A birthday given as yyyy-MM-dd is rewritten with a time part, e.g. "1990-05-17"
                // becomes "1990-05-17 00:00:00"; text that cannot be parsed is logged and kept
                // unchanged.
                if(FieldNameUtils.toKey(fieldRawName).equals("birthday")) {
                    final SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    try {
                        Date date = inputDateFormat.parse(value);
                        final SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        value = outputDateFormat.format(date);
                        userValues.put(FieldNameUtils.toKey(fieldRawName), value);
                    } catch (ParseException e) {
                        LogCat.e("ViewTypeTicketUser", e.getClass().getSimpleName() + " in checkUnknownValueSet():" + e.getMessage());
                        userValues.put(FieldNameUtils.toKey(fieldRawName), value);
                    }
                }
                else {
                    userValues.put(FieldNameUtils.toKey(fieldRawName), value);
                }

                hasValue = true;
            }
        }

        if (hasValue) {
            // Lookup user in database
            TicketUser user = new TicketUser(-1, userValues, null);
            TicketUser knownUser = userRepository.findUser(user);

            if (knownUser == null) {
                // Ask to store user first
                selectedUser = null;
                updateFields();

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.tickeos_msg_unknownuser);
                builder.setNegativeButton(R.string.tickeos_btn_unknownuser_reset, null);
                builder.setPositiveButton(R.string.tickeos_btn_unknownuser_create,
                        new CreateUserClickListener(this, user));
                builder.show();
            } else {
                selectedUser = knownUser;
                updateFields();
            }
        }
    }

    @Override
    protected BaseViewHolder createViewHolder(LayoutInflater inflater, ProductField field) {
        // iconView and nameView are assigned here, and updateDisplay relies on them.
        View view = inflater.inflate(R.layout.tickeos_layoutfield_ticketuser, getFormField(), false);
        iconView = view.findViewById(R.id.tickeos_img_icon);
        nameView = view.findViewById(R.id.tickeos_tv_name);
        return new PlainViewHolder((ViewGroup) view);
    }

    @Override
    protected void bindValue(BaseViewHolder viewHolder, String text, int bind) {
        // Special case for text binding (1): we have to update display
        if (bind == 1) {
            updateDisplay();
        } else {
            super.bindValue(viewHolder, text, bind);
        }
    }

    @Override
    public void addToJson(JsonObject jobj, boolean withReferences, boolean included) {
        if (selectedUser != null) {
            // The id is written as a JSON number, not a string.
            putValue(jobj, new JsonPrimitive(selectedUser.getId()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 11 is the request code set in onItemClicked for the user list, and 12 the one set in
            // launchCreateUser for the edit screen. A missing extra selects no user.
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    setSelectedUser((TicketUser) data.getParcelableExtra(TicketUserListFragment.TICKETUSER_EXTRA));
                    updateFields();
                }

                break;
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    setSelectedUser((TicketUser) data.getParcelableExtra(TicketUserEditFragment.TICKET_USER_EXTRA));
                    updateFields();
                }

                break;
        }
    }

    private void setSelectedUser(TicketUser user) {
        this.selectedUser = user;
        if (user != null) {
            // "-1" is the same no-user value that setValue produces.
            updateValue(String.valueOf(user.getId()), true);
        } else {
            updateValue("-1", true);
        }
    }

    @Override
    protected void onItemClicked(BaseViewHolder viewHolder) {
        // -1 is passed to the list when no user is selected.
        final long userId = (selectedUser == null ? -1 : selectedUser.getId());
        final TicketUserListFragment fragment = new TicketUserListFragment(userId);
        fragment.setTargetFragment(getHost(), 11);
        showFragment(fragment, buildFieldKey("USER_LIST"));
    }

    private String buildFieldKey(String identifier) {
        // Produces keys such as "field:<formId>/<section>/<fieldName>/USER_LIST", which keep the
        // fragments of different fields apart.
        return new StringBuilder("field:").append(getFormId()).append("/")
                .append(getProductField().getSectionName()).append("/").append(getProductField().getName())
                .append("/").append(identifier).toString();
    }

    /**
     * Package-visible static entry that opens the edit screen for the given user with request code
     * 12, whose result onActivityResult handles.
     */
    static void launchCreateUser(TicketUserViewType owner, TicketUser user) {
        final TicketUserEditFragment fragment = new TicketUserEditFragment(user);
        fragment.setTargetFragment(owner.getHost(), 12);
        owner.showFragment(fragment, owner.buildFieldKey("USER_CREATE"));
    }

    @Override
    public boolean hasValue() {
        return selectedUser != null;
    }

    @Override
    public boolean validate(boolean displayErrors, List<UnhandledError> unhandled) {
        if (userFields == null) {
            collectUserFields();
        }

        boolean hasErrors = false;
        StringBuilder errorDisplay = null;

        for (FormField field : userFields) {
            // Validate only not visible (already filled) fields
            if (field.getVisibility() == View.GONE) {
                // In this code, a true result from a field's validate counts as an error, and this
                // method returns true in the same sense.
                if (field.getViewType().validate(displayErrors, unhandled)) {
                    hasErrors = true;
                    // Each failing field's error text is added on its own line.
                    if (displayErrors) {
                        if (errorDisplay == null) {
                            errorDisplay = new StringBuilder();
                        } else {
                            errorDisplay.append("\n");
                        }
                        errorDisplay.append(field.getViewType().getErrorText());
                    }
                }
            }
        }

        if (displayErrors) {
            // Show validation errors (2: error binding, 1: text binding)
            if (errorDisplay != null) {
                bindValue(getViewHolder(), errorDisplay.toString(), 2);
            } else {
                // With no errors, text binding calls updateDisplay (see bindValue) instead of
                // showing the empty string.
                bindValue(getViewHolder(), "", 1);
            }
        }

        return hasErrors;
    }

    private static void fillField(FormField field, HashMap<String, String> values,
            final SpannableStringBuilder display, boolean newLine) {

        // The value is looked up by the normalized field name, the same key used in the user's
        // personalization map.
        String value = values.get(FieldNameUtils.toKey((field.getProductField().getName())));
        FieldViewType viewType = field.getViewType();

        // A field that receives a value is hidden, because the user supplies it; a field with no
        // value is cleared and shown so it can be filled in by hand.
        if (value != null) {
            viewType.setChoiceByKey(value);
            viewType.setVisible(false);

            if (display != null) {
                if (display.length() > 0) {
                    if (newLine) {
                        display.append("\n");
                    } else {
                        display.append(" ");
                    }
                }

                // Date fields put their readable form into the display text, while the raw value
                // still goes to setChoiceByKey.
                if (viewType instanceof DateNumberFieldViewType) {
                    DateNumberFieldViewType dtFieldViewType= (DateNumberFieldViewType)viewType;
                    String readableDate = dtFieldViewType.getReadableDate(value);
                    display.append(readableDate);
                }
                else {
                    display.append(value);
                }
            }
        } else {
            viewType.setChoiceByKey((String) null);
            viewType.setVisible(true);
        }
    }

    /**
     * Returns the first field whose normalized name matches, or null; userFields must already be
     * collected.
     */
    private FormField findFieldByKey(String key) {
        for (FormField field : userFields) {
            if (key.equals(FieldNameUtils.toKey((field.getProductField().getName())))) {
                return field;
            }
        }

        return null;
    }
    @Override
    public void restoreState(Bundle bundle) {
        TicketUser ticketUser = bundle.getParcelable(getStateKey(TicketUserViewType.class, ticketUserTag));

        // A missing entry leaves the current state as it is; a restored user goes through
        // updateFields so the dependent fields are refilled.
        if (ticketUser != null) {
            selectedUser = ticketUser;
            updateFields();
        }
    }
}
