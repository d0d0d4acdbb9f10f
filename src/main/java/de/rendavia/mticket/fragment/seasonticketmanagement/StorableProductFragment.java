/*
 * Shows a form built from a product's sections for creating or editing a season ticket, which is
 * saved into or deleted from customer storage under a guid. onCreate reads the product, an
 * optional existing config and the guid from the arguments, onCreateView builds the form once, and
 * onStart fills it once from the config. The navigation save button validates and saves the form.
 * The delete menu item, visible only when a config was passed, asks for confirmation and then
 * deletes. Results come back through StorageSaveCallback and DeleteCallback.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductDetails;
import de.rendavia.mticket.model.seasonticket.SeasonTicketConfig;
import de.rendavia.mticket.model.storage.StorageValidatorException;
import de.rendavia.mticket.view.FieldListBuilder;
import de.rendavia.mticket.view.ProductFieldHandler;

import app.galtador.ui.R;

import java.util.UUID;

public class StorableProductFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument keys are prefixed with the canonical class name, so they stay distinct from keys
     * that other classes put into the same Bundle.
     */
    public static final String productArgument = StorableProductFragment.class.getCanonicalName() +
            ".ARG_PRODUCT";
    public static final String guidArgument = StorableProductFragment.class.getCanonicalName() +
            ".ARG_GUID";
    public static final String seasonTicketConfigArgument = StorableProductFragment.class.getCanonicalName() +
            ".ARG_SEASON_TICKET_CONFIG";
    /**
     * Inflated root view
     */
    private View rootView;
    /**
     * The product passed via argument
     */
    private Product product;
    /**
     * The seasonTicket
     */
    private SeasonTicketConfig seasonTicket;
    /**
     * The FieldHandler that inflates the product into the form elements
     * and saves all changes
     */
    private ProductFieldHandler productView;
    /**
     * Guid
     */
    private String guid;
    /**
     * Whether the form has already been filled from the season ticket config
     */
    private boolean fieldsFilled;

    @Override
    protected void setupNavigation() {
        getNavigationController().setTitle(R.string.headline_season_ticket_management);
        // Clicks on the action button go to this fragment's onClick, which matches them by the
        // navigation button id.
        getNavigationController().setActionButton(getString(R.string.button_save), this);
        getNavigationController().refresh();
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in a field, so later onCreateView calls reuse the same form and
        // its entered values instead of inflating a new one.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_storableproduct, container, false);
            ViewGroup productContentViewGroup = this.rootView.findViewById(R.id.tickeos_product_inflation_area);
            // Without a product argument no form is built and productView stays null.
            if (this.product != null) {
                FieldListBuilder builder = new FieldListBuilder(this, productContentViewGroup, false);
                // add the sections of the product
                builder.addBlocks(this.product.getSections());
                // The cast requires the product argument to be a ProductDetails; any other Product
                // type throws ClassCastException here.
                this.productView = new ProductFieldHandler(getContext(), builder.build(), (ProductDetails) this.product, null);
            }
        }
        return this.rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the form handler first; when no form exists only the base class
        // sees them.
        if (this.productView != null) {
            this.productView.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // With no arguments bundle every field, guid included, keeps its default null.
        if (getArguments() != null) {
            if (getArguments().containsKey(productArgument)) {
                this.product = getArguments().getParcelable(productArgument);
            }
            if (getArguments().containsKey(seasonTicketConfigArgument)) {
                this.seasonTicket = getArguments().getParcelable(seasonTicketConfigArgument);
            }
            if (getArguments().containsKey(guidArgument)) {
                this.guid = getArguments().getString(guidArgument);
            } else {
                // A missing guid means a new season ticket, and a random UUID becomes its storage
                // key. A passed guid makes save and delete address that existing entry.
                this.guid = UUID.randomUUID().toString();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.storableproduct, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // Without a context no dialog can be built, so the item is reported as not handled.
            if (getContext() != null) {
                showDeleteConfirmation(getContext());
                return true;
            }
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem delete = menu.findItem(R.id.action_delete);
        if (delete != null) {
            // Delete is offered only when an existing config was passed, which
            // showDeleteConfirmation needs for the ticket name in its message.
            delete.setVisible(this.seasonTicket != null);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        // fieldsFilled limits the copy from config to form to the first start. Later onStart
        // calls, such as after returning from another screen, keep what the user has edited. The
        // config reaches fillFields as a Gson JsonObject tree.
        if (this.seasonTicket != null && !this.fieldsFilled) {
            this.fieldsFilled = true;
            JsonObject object = (JsonObject) GsonProvider.getGson().toJsonTree(this.seasonTicket);
            this.productView.fillFields(object);
        }
    }

    @Override
    public void onClick(View v) {
        // Focus is cleared before the click is handled, so the field being edited loses focus
        // before its values are validated.
        if (getActivity() != null) {
            View currentFocus = getActivity().getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
        }
        if (v.getId() == R.id.tickeos_navigation_button) {
            Context context = getContext();
            // Saving happens only when validate(true) returns false; a true result stops here.
            if (context != null && !this.productView.validate(true)) {
                saveSeasonTicket(context);
            }
        }
    }

    /**
     * Shows a confirmation dialog that asks whether we should delete the season ticket.
     * If confirmed, the season ticket is deleted
     */
    private void showDeleteConfirmation(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The message resource is a format pattern that receives the season ticket's name.
        builder.setMessage(String.format(getString(R.string.tickeos_seasonticket_confirm_delete_message), seasonTicket.getSeasonTicketName()));
        builder.setPositiveButton(getString(R.string.dialog_delete), (dialog, which) -> {
            deleteSeasonTicket(context, dialog, which);
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), null);
        builder.create().show();
    }

    /**
     * Deletes an existing season ticket
     */
    private void deleteSeasonTicket(Context context, DialogInterface dialog, int which) {
        // The entry is addressed by the fixed storage type "season_ticket" and this fragment's
        // guid, and DeleteCallback handles the reply.
        TickeosLibrary.deleteFromCustomerStorage(context, "season_ticket", guid, new DeleteCallback(this));
    }

    /**
     * Validates the fields again and saves a new or updates an existing season ticket
     */
    private void saveSeasonTicket(Context context) {
        // Validation runs again here, so this method checks on its own as well; only a false
        // result continues.
        if (!this.productView.validate(true)) {
            final JsonObject newData = new JsonObject();
            // The form's current values are written into an empty JsonObject, which is then
            // serialized to a JSON string and stored under "season_ticket" and the guid.
            this.productView.applyJson(newData, false, false);
            try {
                TickeosLibrary.saveIntoCustomerStorage(context, "season_ticket", guid, GsonProvider.getGson().toJson(newData), new StorageSaveCallback(this));
            } catch (StorageValidatorException e) {
                // A StorageValidatorException is only logged, and no message is shown to the user.
                LogCat.stackTrace("StorableProductFragment", e);
            }
        }
    }
}
