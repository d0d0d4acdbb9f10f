/*
 * Builds the dialogs of the save-as-favorite flow and runs the database writes behind them.
 * createSaveDialog asks for a name. Its set button starts FavoriteNameSaveTask, which checks the
 * name, inserts the favorite and broadcasts the change. The task then closes the dialog and
 * reports 0, 1 or 2 to the FavoriteSaveCallback. createNameExistsDialog leads back to the save
 * dialog, and createSavedDialog confirms a save. FavoriteProductSaveTask separately stores a copy
 * of an existing favorite, with its cart price and description as JSON.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.galtador.ui.R;

import de.rendavia.mticket.common.ColorUtils;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.model.ProductDescription;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.ticket.action.TicketAction;
import de.rendavia.mticket.peer.product.FavoriteDao;

import java.lang.ref.WeakReference;

public class FavoriteDialogs {

    /**
     * Builds, but does not show, a non-cancelable dialog with one name field prefilled with
     * productName. Back presses and outside taps cannot close it, so it closes only through its
     * set or cancel buttons.
     */
    public static AlertDialog.Builder createSaveDialog(final FavoriteSaveCallback callback,
                                                       final Context context,
                                                       String productName,
                                                       TicketAction action,
                                                       ProductIdentifier productIdentifier,
                                                       ProductDescription ticketInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.fav_prod_save_title));
        builder.setMessage(context.getString(R.string.fav_prod_save_text));

        final LinearLayout layout = new LinearLayout(context);
        final LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The margins are 20 dp left and right and 10 dp at the bottom. NameTextWatcher changes
        // this same LayoutParams object, switching the bottom margin to 50 dp while the field is
        // empty.
        layoutParam.setMargins(ColorUtils.dpToPx(20, context), ColorUtils.dpToPx(0, context),
                ColorUtils.dpToPx(20, context), ColorUtils.dpToPx(10, context));
        final EditText editText = new EditText(context);
        editText.setLayoutParams(layoutParam);
        editText.setText(productName);
        editText.addTextChangedListener(new NameTextWatcher(editText, context, layoutParam));
        layout.addView(editText);
        builder.setView(layout);
        builder.setPositiveButton(context.getString(R.string.dialog_set),
                new SaveClickListener(context, editText, callback, productIdentifier, action,
                        ticketInfo))
                .setNegativeButton(context.getString(R.string.dialog_cancel),
                        new CancelClickListener(callback))
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        editText.setOnFocusChangeListener(new SoftInputFocusListener(dialog));
        UiHelper.showKeyboard(editText);

        // Callers must call show() on the returned builder, as ExistsClickListener does.
        return builder;
    }


    /**
     * Builds the notice shown when the chosen name is already taken. Its only button reopens the
     * save dialog through ExistsClickListener, with the rejected name prefilled. There is no
     * negative button, and the builder's default cancelable setting applies.
     */
    public static AlertDialog.Builder createNameExistsDialog(final FavoriteSaveCallback callback,
                                                             final Context context,
                                                             String savedProductName,
                                                             TicketAction action,
                                                             ProductIdentifier productIdentifier,
                                                             ProductDescription ticketInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.fav_prod_name_exists_title)
                .setMessage(context.getString(R.string.fav_prod_name_exists,
                        savedProductName))
                .setPositiveButton(R.string.dialog_set,
                        new ExistsClickListener(callback, context, savedProductName,
                                action, productIdentifier, ticketInfo));
        return builder;
    }


    /**
     * Confirms a successful save. The positive button has a null listener, so a tap only closes
     * the dialog.
     */
    public static AlertDialog.Builder createSavedDialog(Context context, String productName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.favorite_dialog_saved_successful_title)
                .setMessage(context.getString(
                        R.string.favorite_dialog_saved_successful_msg, productName))
                .setPositiveButton(R.string.dialog_set, null);
        return builder;
    }


    /**
     * Writes a copy of a FavoriteItem with its cart price and description stored as JSON strings.
     * Params must come in this order: FavoriteItem, ProductDescription, CartProduct.
     */
    public static class FavoriteProductSaveTask extends AsyncTask {

        /**
         * The context is held weakly, so the task does not keep it alive. get() is called anew for
         * each use and can return null once the context has been collected.
         */
        private WeakReference<Context> contextRef;
        private FavoriteItem product;
        private ProductDescription ticketInfo;
        private CartProduct cartPrice;

        /**
         * Creates task to save FavoriteProduct which uses FavoriteItem to get all relevant
         * information.
         */
        FavoriteProductSaveTask(WeakReference<Context> contextRef) {
            this.contextRef = contextRef;
        }

        /**
         * Reads the three params, writes a new FavoriteItem copied from the given one, and
         * broadcasts the change. A param of the wrong type is logged and nothing is written. The
         * task returns null either way.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                product = (FavoriteItem) objects[0];
                ticketInfo = (ProductDescription) objects[1];
                cartPrice = (CartProduct) objects[2];

                FavoriteItem entry = new FavoriteItem();
                // The copy keeps the source id and backend key rather than taking new ones.
                entry.setId(product.getId());
                entry.setBackendKey(product.getBackendKey());
                entry.setName(product.getName());
                entry.setProductIdentifier(product.getProductIdentifier());
                entry.setTicketAction(product.getTicketAction());
                // Both objects are stored as Gson JSON strings; Gson writes a null cartPrice or
                // ticketInfo as the string null.
                entry.setCartPrice(GsonProvider.getGson().toJson(cartPrice));
                entry.setDescription(GsonProvider.getGson().toJson(ticketInfo));

                FavoriteDao favoriteDao = new FavoriteDao(DatabaseProvider.getInstance(contextRef
                        .get()));
                favoriteDao.insert(entry);
                FavoriteDao.sendChangeBroadcast(contextRef.get());
            } catch (ClassCastException e) {
                LogCat.e("FavoriteManager", e.getMessage());
            }

            return null;
        }
    }


    /**
     * Saves a newly named favorite in the background. onSaveResult receives STATUS_ERROR (0) for
     * bad params or a failed insert, 1 for a successful save, and 2 when the name is already in
     * use.
     */
    public static class FavoriteNameSaveTask extends AsyncTask {

        public static final int STATUS_ERROR = 0;

        private FavoriteSaveCallback listener;
        private WeakReference<Context> contextRef;
        private DialogInterface dialog;
        private ProductIdentifier productIdentifier;
        private String name;
        private TicketAction action;
        private ProductDescription ticketInfo;

        /**
         * Creates task to save a new FavoriteProduct with the given name to the database.
         */
        FavoriteNameSaveTask(FavoriteSaveCallback listener, WeakReference<Context> contextRef) {
            this.listener = listener;
            this.contextRef = contextRef;
        }

        /**
         * The params come in this order: name, product identifier, action, description, and the
         * dialog to close when done. This matches the execute call in SaveClickListener.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                name = (String) objects[0];
                productIdentifier = (ProductIdentifier) objects[1];
                action = (TicketAction) objects[2];
                ticketInfo = (ProductDescription) objects[3];
                dialog = (DialogInterface) objects[4];
            } catch (ClassCastException e) {
                LogCat.e("FavoriteManager", e.getMessage());
                // Returning here can leave dialog null, which onPostExecute checks before
                // dismissing.
                return STATUS_ERROR;
            }

            FavoriteDao favoriteDao = new FavoriteDao(DatabaseProvider.getInstance(contextRef
                    .get()));

            // Starts at 0 so that a caught insert failure still reports an error.
            int status = STATUS_ERROR;

            // A taken name writes nothing and yields 2. For example, saving a second favorite
            // called Work returns 2.
            if (!favoriteDao.existsByName(name)) {
                try {
                    FavoriteItem favoriteItem = new FavoriteItem();
                    favoriteItem.setName(name);
                    // The backend key comes from the backend that is active at save time. No cart
                    // price is set here, unlike in FavoriteProductSaveTask.
                    favoriteItem.setBackendKey(BackendRegistry.getActiveBackend().getBackendKey());
                    favoriteItem.setProductIdentifier(productIdentifier);
                    favoriteItem.setDescription(GsonProvider.getGson().toJson(ticketInfo));
                    favoriteItem.setTicketAction(action);
                    favoriteDao.insert(favoriteItem);

                    // Listeners are told of the change only after a successful insert. If the
                    // broadcast throws, status stays 0 even though the row was already written.
                    FavoriteDao.sendChangeBroadcast(contextRef.get());

                    // saved successfully
                    status = 1;
                } catch (Exception e) {
                    LogCat.e("FavoriteManager", e.getMessage());
                }
            } else {
                // a favorite with this name already exists
                status = 2;
            }

            return status;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Every return path of doInBackground gives an Integer, so this cast holds.
            int status = (Integer) o;

            // Dismissing before the callback closes the name dialog whatever the status, including
            // 0 and 2.
            if (dialog != null) {
                dialog.dismiss();
            }

            listener.onSaveResult(status);
        }
    }
}
