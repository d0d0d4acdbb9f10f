/*
 * Shows an editable form for one ticket user, built from a JSON list of layout blocks read from a
 * raw resource. onCreateView builds the fields and creates the field handler, then fills it from
 * saved state or from the arguments. readUserFromForm turns the field values back into a
 * TicketUser that keeps the current id; saving runs that user through SaveUserTask, which returns
 * it to finishWithUser. The ticketUser field is shared with DeleteConfirmListener, which deletes
 * that user after the confirmation dialog.
 */
package de.rendavia.mticket.fragment.ticketuser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.ContactLoader;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.PermissionUtils;
import de.rendavia.mticket.helper.LocaleHelper;
import de.rendavia.mticket.model.price.FieldDefinition;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.model.ticketuser.TicketUser;
import de.rendavia.mticket.view.DefaultFieldHandler;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FieldIdentifier;
import de.rendavia.mticket.view.FieldListBuilder;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewtypes.ProfileImageViewType;

import app.galtador.ui.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TicketUserEditFragment extends BaseFragment implements View.OnClickListener, SaveUserTask.SaveUserCallback {

    private static final String ARG_TICKET_USER = TicketUserEditFragment.class.getName() + ".TICKET_USER";

    /**
     * Key of the ticket user in the arguments and in the result data.
     */
    public static final String TICKET_USER_EXTRA = ARG_TICKET_USER;

    /**
     * This key differs from the argument key, so an edited user saved on recreation can be told
     * apart from the user the screen was opened with.
     */
    private static final String SAVED_TICKET_USER = TicketUserEditFragment.class.getName() + ".SAVED_TICKETUSER";

    /**
     * The Gson type for List<LayoutBlock> is built once and reused for every parse of the field
     * resource.
     */
    private static final Type PRODUCT_LIST_TYPE = new ProductListTypeToken().getType();

    /**
     * Identifies the profile image field inside the "personalization" block. It is used both to
     * put the user's picture into the form and to read the image bytes back out.
     */
    private static final FieldDefinition profileImageField = new FieldIdentifier(null, "personalization", "_android_profileimage");

    private ViewGroup fieldContainer;
    private TextView deleteButton;

    /**
     * Null for a new user. It is package-private so DeleteConfirmListener can read it, and it is
     * replaced on state saving and after a save.
     */
    TicketUser ticketUser;
    private FieldHandler fieldHandler;
    /**
     * The most recent save task is kept, so that a second tap on apply cancels the earlier one.
     */
    private AsyncTask<?, ?, ?> saveTask;

    public TicketUserEditFragment() {}

    /**
     * Puts the user into the argument bundle, which the framework keeps when it recreates the
     * fragment through the empty constructor.
     */
    public TicketUserEditFragment(TicketUser user) {
        instantiateArguments();
        Bundle args = getArguments();
        args.putParcelable(ARG_TICKET_USER, user);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public void onClick(View v) {
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }

        int viewId = v.getId();
        if (viewId == R.id.btn_apply) {
            // The form is read and saved only when validate(true) returns false.
            if (!fieldHandler.validate(true)) {
                TicketUser user = readUserFromForm();

                // Cancel any running save task
                if (saveTask != null) {
                    saveTask.cancel(true);
                }

                // getContext is null once the fragment is detached, in which case nothing is
                // saved. The task gets the application context rather than the activity.
                if (getContext() != null) {
                    saveTask = new SaveUserTask(getContext().getApplicationContext(), user, this);
                    saveTask.execute();
                }
            }
        } else if (viewId == R.id.tickeos_fillwithcontact) {
            showContactPicker();
        } else if (viewId == R.id.btn_delete) {
            // The positive button runs DeleteConfirmListener. The negative button has no listener,
            // so it just dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.tickeos_msg_delete_ticketuser)
                    .setTitle(R.string.tickeos_title_delete_ticketuser)
                    .setPositiveButton(getActivity().getString(R.string.dialog_set), new DeleteConfirmListener(this))
                    .setNegativeButton(getActivity().getString(R.string.dialog_cancel), null);
            builder.create().show();
        }
    }

    /**
     * Puts the contact's photo into the profile image field, then converts the string map to a
     * JsonObject so fillCustomerFields can fill the matching fields. Before the view exists, the
     * field handler is null and the contact is ignored.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onContactDataReceived(HashMap<String, String> contact) {
        if (fieldHandler != null) {
            ContactLoader.attachPhoto(contact, fieldHandler, profileImageField);

            Gson gson = GsonProvider.getGson();
            JsonObject jsonObject = (JsonObject)gson.toJsonTree(contact);
            fieldHandler.fillCustomerFields(jsonObject);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getNavigationController().reset();
        getNavigationController().setTitle(R.string.tickeos_headline_ticketuser_edit);
        View result = inflater.inflate(R.layout.tickeos_fragment_ticketuser_edit, container, false);
        fieldContainer = result.findViewById(R.id.grp_fields);
        // The link for filling the form from a contact is added only when the active backend
        // supports contact import and the contacts permission is already granted.
        if (BackendRegistry.getActiveBackend().supportsContactImport() && PermissionUtils.hasContactsPermission(getActivity())) {
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.tickeos_block_fillwithcontact, fieldContainer, false);
            TextView link = row.findViewById(R.id.tickeos_fillwithcontact);
            link.setText(R.string.tickeos_fillwithcontact_ticketuser);
            link.setOnClickListener(this);
            fieldContainer.addView(row);
        }

        FieldListBuilder fieldListBuilder = new FieldListBuilder(this, fieldContainer, false);

        List<LayoutBlock> blocks;
        InputStream in = null;
        InputStreamReader reader = null;
        String fileName = BackendRegistry.getActiveBackend().getFieldsResourceName();
        Resources resources = getResources();
        // getIdentifier returns 0 when the backend's resource name does not exist, and the lookup
        // then falls back to tickeos_ticketuser_fields.
        int id = resources.getIdentifier(fileName, "raw", LocaleHelper.getResourcePackage(resources));
        if (id == 0) {
            resources = getResources();
            id = resources.getIdentifier("tickeos_ticketuser_fields", "raw", LocaleHelper.getResourcePackage(resources));
        }
        // If the fallback id is also 0, openRawResource throws NotFoundException. That case, like
        // malformed JSON, leaves an empty block list, so the form shows no fields instead of
        // crashing.
        try {
            in = getResources().openRawResource(id);
            reader = new InputStreamReader(in);
            blocks = GsonProvider.getGson().fromJson(reader, PRODUCT_LIST_TYPE);
        } catch (Resources.NotFoundException e) {
            blocks = new ArrayList<LayoutBlock>();
            LogCat.w("TicketUserEditFragment", "createBlocks() file \"" + fileName + "\" not found");
        } catch (JsonIOException | JsonSyntaxException e) {
            blocks = new ArrayList<LayoutBlock>();
            LogCat.w("TicketUserEditFragment", "createBlocks() " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    LogCat.e("TicketUserEditFragment", ex.getMessage());
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    LogCat.e("TicketUserEditFragment", ex.getMessage());
                }
            }
        }

        fieldListBuilder.addBlocks(blocks);
        // The handler wraps all built fields; validating, filling, reading and state saving of the
        // form all go through it.
        fieldHandler = new DefaultFieldHandler(getActivity(), fieldListBuilder.build(), null, null);

        TextView applyButton = result.findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(this);

        deleteButton = result.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);

        // Fill fields...
        TicketUser ticketUserToEdit = null;
        // Saved state takes precedence over the arguments, so edits made before a recreation win
        // over the user the screen was opened with.
        if (savedInstanceState != null) {
            ticketUserToEdit = savedInstanceState.getParcelable(SAVED_TICKET_USER);
        }
        if (ticketUserToEdit == null) {
            ticketUserToEdit = getArguments().getParcelable(ARG_TICKET_USER);
        }
        ticketUser = ticketUserToEdit;

        if (ticketUserToEdit != null) {
            // Setup profile image field
            FormField profileImageField = fieldHandler.findFieldByIdentifier(TicketUserEditFragment.profileImageField);
            if (profileImageField != null) {
                Bitmap image = ticketUserToEdit.getImage();
                // The stored bytes are decoded only when no bitmap is cached, and the result is
                // cached on the user.
                if (image == null) {
                    byte[] bytes = ticketUserToEdit.getImageBytes();
                    if (bytes != null) {
                        image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        ticketUserToEdit.setImage(image);
                    }
                }

                ProfileImageViewType viewType = (ProfileImageViewType)profileImageField.getViewType();
                viewType.setSaveEnabled(false);
                viewType.setBitmap(image);
            }

            // Transform the personalization map into a JsonObject, then use it to fill the fieldHandler...
            Gson gson = GsonProvider.getGson();
            // The user's personalization map is filled into the block named "personalization", the
            // same block readUserFromForm reads back.
            JsonElement jsonElement = gson.toJsonTree(ticketUserToEdit.getPersonalization());
            if (jsonElement != null) {
                fieldHandler.fillBlock(jsonElement.getAsJsonObject(), "personalization", true);
            }

            byte[] imageBytes = ticketUserToEdit.getImageBytes();
            // Decodes the stored bytes when the block above set no image, for example because the
            // form has no profile image field.
            if (imageBytes != null && ticketUserToEdit.getImage() == null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                ticketUserToEdit.setImage(bitmap);
            }

        } else {
            // New user: nothing to delete
            deleteButton.setVisibility(View.GONE);
        }

        // Field state is restored after the fields were filled from the user, so restored values
        // override the ones just filled.
        if (savedInstanceState != null) {
            fieldHandler.restoreInstanceState(savedInstanceState);
        }

        return result;
    }

    /**
     * Reads the current form into a user and stores it under the saved-state key. It also updates
     * ticketUser, so a later delete targets the same id.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (fieldHandler != null) {
            // fieldHandler is only set once the view has been created.
            TicketUser user = readUserFromForm();
            ticketUser = user;
            outState.putParcelable(SAVED_TICKET_USER, user);

            fieldHandler.saveInstanceState(outState);
        }
    }

    /**
     * Requires fieldHandler to be set. The image bytes come from the profile image view, or are
     * null without that field. The id is the current user's, or -1 for a new user. The form values
     * are written into a fresh JsonObject, and only its "personalization" member is converted to a
     * HashMap.
     */
    private TicketUser readUserFromForm() {
        // Extract the image bytes from the form.
        FormField profileImageField = fieldHandler.findFieldByIdentifier(TicketUserEditFragment.profileImageField);
        byte[] imageBytes = profileImageField != null ?
                ((ProfileImageViewType)profileImageField.getViewType()).getImageBytes() :
                null;

        long id = ticketUser == null ? -1 : ticketUser.getId();

        // Write the form values into the JSON object
        final JsonObject jsonObject = new JsonObject();
        fieldHandler.applyJson(jsonObject, true, false);

        Gson gson = GsonProvider.getGson();
        HashMap<String, String> personalization = gson.fromJson(jsonObject.get("personalization"), TicketUser.PERSONALIZATION_TYPE);
        return new TicketUser(id, personalization, imageBytes);
    }

    /**
     * Runs on the main thread from SaveUserTask. The user is put into the result under the same
     * key as TICKET_USER_EXTRA and handed to deliverResult with RESULT_OK before the screen is
     * popped.
     */
    public void finishWithUser(TicketUser user) {
        this.ticketUser = user;
        Intent data = new Intent();
        data.putExtra(ARG_TICKET_USER, user);
        deliverResult(Activity.RESULT_OK, data);
        getFragmentManager().popBackStack();
    }

    /**
     * Results for a field's own activity request go to the handler. Before the view is created,
     * they are only logged.
     */
    @Override
    public void onFieldActivityResult(FieldIdentifier field, int requestCode, int resultCode, Intent data) {
        if (fieldHandler != null) {
            fieldHandler.dispatchActivityResult(field, requestCode, resultCode, data);
        } else {
            LogCat.e("TicketUserEditFragment", "onFieldActivityResult: field handler not initializied");
        }
    }

    @Override
    public void notifyFieldPermissionRequired(String permission) {
        super.notifyFieldPermissionRequired(permission);
        // The permission is requested at once only while the fragment is resumed.
        if (isResumed()) {
            requestRequiredPermissionsNow();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the fragment is not resumed are deferred, and onResume replays
        // them.
        if (!isResumed()) {
            deferActivityResult(requestCode, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Deferred results are replayed before the field handler resumes.
        replayDeferredActivityResults();
        fieldHandler.resume();
    }

    @Override
    public void onPause() {
        // The field handler is paused before the base class pauses, which mirrors the order used
        // in onResume.
        fieldHandler.pause();
        super.onPause();
    }
}
