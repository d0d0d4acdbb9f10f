/*
 * Collects the arguments of one library screen in a Bundle and wraps them in an explicit Intent
 * for TickeosActivity. Each show method first writes its own arguments under their keys, then
 * records the screen through the private action(). A second show method therefore replaces the
 * action but leaves the first one's arguments in the bundle. Callers chain the methods and finish
 * with create or createData. Both hand out a copy, so the builder can still be changed or reused
 * after an intent has been made.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.rendavia.mticket.TickeosLibrary.LibraryAction;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.fragment.receipt.ReceiptFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListTabId;
import de.rendavia.mticket.model.product.ProductParams;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;
import de.rendavia.mticket.model.ticket.action.TicketAction;

/**
 * Builds the intents that open the library's screens in a {@link TickeosActivity}: the data bundle
 * holds the {@link LibraryAction} and its arguments, and optionally the root action of the screen
 * stack (without one, the default root screen lies beneath the requested screen).
 */
public class TickeosIntentBuilder {

    /**
     * Every method writes into this one bundle. A later put on the same key overwrites an earlier
     * one, so the last call for a key wins.
     */
    private final Bundle data;

    /**
     * Starts from an empty bundle.
     */
    public TickeosIntentBuilder() {
        this(null);
    }

    /**
     * @param extras arguments to start from, may be null
     */
    public TickeosIntentBuilder(Bundle extras) {
        // Copies the mappings of extras, so the builder's puts never change the caller's bundle.
        data = extras == null ? new Bundle() : new Bundle(extras);
    }

    /**
     * Sets the screen at the bottom of the stack. When it is the requested screen, that screen is
     * shown alone.
     */
    public TickeosIntentBuilder rootAction(LibraryAction action) {
        // Stored under its own key, apart from DATA_ACTION, so it may be set before or after the
        // show method.
        data.putSerializable(TickeosLibrary.DATA_TAB_INIT_ACTION, action);
        return this;
    }

    /**
     * Every show method ends here. It overwrites any earlier action and returns this so calls can
     * be chained.
     */
    private TickeosIntentBuilder action(LibraryAction action) {
        data.putSerializable(TickeosLibrary.DATA_ACTION, action);
        return this;
    }

    public TickeosIntentBuilder showDashboard() {
        return action(LibraryAction.SHOW_DASHBOARD);
    }

    public TickeosIntentBuilder showLogin() {
        return action(LibraryAction.SHOW_LOGIN_SCREEN);
    }

    public TickeosIntentBuilder showWebViewLogin() {
        return action(LibraryAction.SHOW_TCONNECTBROWSER_SCREEN);
    }

    public TickeosIntentBuilder showProductList() {
        return action(LibraryAction.SHOW_PRODCUT_LIST_SCREEN);
    }

    /**
     * The category travels as JSON text from the shared Gson, not as a Parcelable, so the reader
     * must parse it back with a compatible Gson. A null category is written as the text "null".
     * The action is the same as in showProductList, so only the category key tells the two apart.
     */
    public TickeosIntentBuilder showProductCategory(Category category) {
        data.putString(TickeosLibrary.DATA_PRODUCT_CATEGORY, GsonProvider.getGson().toJson(category));
        return action(LibraryAction.SHOW_PRODCUT_LIST_SCREEN);
    }

    public TickeosIntentBuilder showTicketsTab(TicketListTabId tabId) {
        // The tab is stored in its int form from toInt, so the reader must map it back. A null
        // tabId throws NullPointerException here, before the action is set.
        data.putInt(TickeosLibrary.DATA_TICKETLIST_TAB, tabId.toInt());
        return action(LibraryAction.SHOW_TICKET_LIST_SCREEN);
    }

    public TickeosIntentBuilder showSeasonTicketManagementFragment() {
        return action(LibraryAction.SHOW_SEASON_TICKET_MANAGEMENT_SCREEN);
    }

    public TickeosIntentBuilder showChangeLoginCredentials() {
        return action(LibraryAction.SHOW_CHANGE_LOGIN_CREDENTIALS_SCREEN);
    }

    public TickeosIntentBuilder showPersonalData() {
        return action(LibraryAction.SHOW_PERSONAL_DATA_SCREEN);
    }

    public TickeosIntentBuilder showInfo() {
        return action(LibraryAction.SHOW_INFO_SCREEN);
    }

    /**
     * The three showProduct overloads share one action and differ only in the key they fill. The
     * reader tells them apart by which key is present. Calling two overloads leaves both keys in
     * the bundle.
     */
    public TickeosIntentBuilder showProduct(TickeosLibraryProduct product) {
        data.putParcelable(TickeosLibrary.DATA_PRODUCT, product);
        return action(LibraryAction.SHOW_PRODUCT_SCREEN);
    }

    public TickeosIntentBuilder showProduct(TickeosLibrarySimpleProduct product) {
        data.putParcelable(TickeosLibrary.DATA_SIMLPE_PRODUCT, product);
        return action(LibraryAction.SHOW_PRODUCT_SCREEN);
    }

    public TickeosIntentBuilder showProduct(ProductParams relation) {
        data.putParcelable(TickeosLibrary.DATA_RELATION_PRODUCT, relation);
        return action(LibraryAction.SHOW_PRODUCT_SCREEN);
    }

    /**
     * Opens the product screen for a ticket action (for example buying a ticket again).
     *
     * @param origin where the request comes from, e.g. "rebuy_ticket"
     */
    public TickeosIntentBuilder privShowProduct(TicketAction ticketAction, String origin) {
        // Keyed by ProductFragment's own constant rather than a TickeosLibrary key.
        data.putParcelable(ProductFragment.TICKET_ACTION_KEY, ticketAction);
        // A bare literal key with no constant, so the reader must use the same text "origin".
        data.putString("origin", origin);
        return action(LibraryAction.SHOW_PRODUCT_SCREEN);
    }

    public TickeosIntentBuilder requestReceipt(String purchaseId) {
        // Keyed by ReceiptFragment's constant. A null purchaseId is stored as a null string under
        // that key.
        data.putString(ReceiptFragment.PURCHASE_ID, purchaseId);
        return action(LibraryAction.SHOW_REQUEST_RECEIPT);
    }

    /**
     * @return the data bundle, as {@link TickeosActivity#DATA_EXTRA} carries it
     */
    public Bundle createData() {
        // Returns a copy, so later builder calls do not change bundles already handed out.
        return new Bundle(data);
    }

    public Intent create(Context context) {
        Intent intent = new Intent(context, TickeosActivity.class);
        // All arguments travel nested as one bundle extra under DATA_EXTRA, not as top-level
        // extras of the intent.
        intent.putExtra(TickeosActivity.DATA_EXTRA, createData());
        return intent;
    }
}
