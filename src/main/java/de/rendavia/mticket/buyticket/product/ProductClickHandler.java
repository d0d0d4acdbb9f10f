/*
 * Routes a tap on a product to its next screen or handler, based on the product's next-action
 * string. First it tracks a list item event for a non-blank product group. It then tags the
 * arguments bundle with an origin: favourite, personal_topseller or direct. Depending on the
 * action, it shows a storage, ticket-product or external product fragment, or hands a filter
 * string to receivers registered by the integrating app. An unknown action gets an error dialog.
 */
package de.rendavia.mticket.buyticket.product;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.galtador.ui.R;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.seasonticketmanagement.StorableProductFragment;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.ProductParams;
import de.rendavia.mticket.model.product.category_tree.app_models.NextAction;
import de.rendavia.mticket.tracking.TrackingManager;

import java.util.Collection;

public class ProductClickHandler {


    /**
     * Expects a non-null product and next action; a null action string throws in the switch. The
     * activity supplies the fragment navigator and the error dialogs.
     */
    public static void handleProductClick(Product product, FavoriteItem favoriteItem, CartProduct personalTopSellerItem, TickeosActivity activity, String productGroup) {

        NextAction nextAction = product.getNextAction();

        final Bundle bundle = new Bundle();
        String action = nextAction.getAction();
        final ProductIdentifier productIdentifier = product.getProductIdentifier();


        String originString = "direct";

        // isGraphic needs at least one non-whitespace character, so empty or blank groups are not
        // tracked.
        if (productGroup != null) {
            if (TextUtils.isGraphic(productGroup)) {
                TrackingManager.getTracker().trackListItemEvent(productGroup, null);
            }
        }

        // A favorite wins: when both items are given, the origin is favourite.
        if (favoriteItem != null) {
            originString = "favourite";
        } else if (personalTopSellerItem != null) {
            originString = "personal_topseller";
        }
        bundle.putString("origin", originString);

        switch (action) {
            case "PRODUCT_STORAGE":
                // The storage screen gets the whole product as a parcel, along with the origin.
                bundle.putParcelable(StorableProductFragment.productArgument, product);

                StorableProductFragment fragment = new StorableProductFragment();
                fragment.setArguments(bundle);
                activity.getEosFragmentManager().showFragment(fragment, null, 0, null, true, "ProductFragment", -1);


                break;
            case "PRODUCT_TICKEOS":

                // A favorite is passed only by its database id. Otherwise the identifier's display
                // string is passed under product_identifier.
                if (favoriteItem != null) {
                    bundle.putLong(ProductFragment.FAVOURITE_ID_KEY, favoriteItem.getId());
                } else {
                    String identifierString = productIdentifier.toDisplayString();
                    bundle.putString("product_identifier", identifierString);
                }


                Fragment productFragment = new ProductFragment();
                productFragment.setArguments(bundle);
                activity.getEosFragmentManager().showFragment(productFragment, null, 0, null, true, "ProductFragment", -1);
                break;

            case "PRODUCT_EXTERNAL":
                // The entry type, filter string and label are passed on as ProductParams JSON. The
                // identifier and, for favorites, the parcelled favorite item go along with them.
                ProductParams productParams = new ProductParams(nextAction.getParams().getEntryType(), nextAction.getParams().getFilterString(), nextAction.getParams().getLabel());

                String identifierString = productIdentifier.toDisplayString();
                bundle.putString("product_identifier", identifierString);
                bundle.putString(ExternalProductFragment.PRODUCT_PARAMS_KEY, GsonProvider.getGson().toJson(productParams));
                if (favoriteItem != null) {
                    bundle.putParcelable(ExternalProductFragment.FAVORITE_ITEM_KEY, favoriteItem);
                }

                Fragment externalFragment = new ExternalProductFragment();
                externalFragment.setArguments(bundle);
                activity.getEosFragmentManager().showFragment(externalFragment, null, 0, null, true, "ExternalProductFragment", -1);
                break;

            case "PRODUCT_EXTERNAL_HAFAS":

                // Without the filter string licence, the action is handled like an unknown one: an
                // error dialog and a log entry, with no navigation.
                if (!BackendRegistry.getActiveBackend().hasFilterStringLicence()) {
                    String errorMsg = activity.getString(R.string.unkown_next_action);
                    ErrorDialogs.createBaseBuilder(activity)
                            .setMessage(errorMsg)
                            .show();

                    LogCat.e("ProductClickedHandler", "Licence for filter strings is missing.");

                } else {

                    Collection<ExternalProductReceiver> productReceivers = TickeosLibraryInternal.getExternalProductReceivers();
                    // Having no registered receiver is a setup error of the integrating app, so it
                    // throws FilterStringException instead of showing a dialog.
                    if (productReceivers.isEmpty()) {
                        throw new FilterStringException("Integrating app did not register ExternalProductReceiver. Use TickeosLibrary.addExternalProductReceiver(ExternalProductReceiver externalProductReceiver).");
                    }

                    // Missing params, or a null or empty filter string, all lead to the
                    // unknown-action dialog.
                    if (nextAction.getParams() == null || nextAction.getParams().getFilterString() == null || nextAction.getParams().getFilterString().isEmpty()) {
                        String errorMsg = activity.getString(R.string.unkown_next_action);
                        ErrorDialogs.createBaseBuilder(activity)
                                .setMessage(errorMsg)
                                .show();

                        LogCat.e("ProductClickedHandler", "No filter string configured for this Product.");
                    } else {

                        boolean handled = false;
                        // Receivers are asked in collection order, and once one returns true the
                        // rest are skipped. For example, with three receivers where the second
                        // returns true, the third is never called.
                        for (ExternalProductReceiver receiver : productReceivers) {

                            if (handled) {
                                //Filter string was already handled by another receiver
                                break;
                            }

                            handled = receiver.onProductSelected(activity, nextAction.getParams().getFilterString(), nextAction.getParams().getLabel());
                        }

                        // If every receiver returned false, it throws.
                        if (!handled) {
                            throw new FilterStringException("Integrating app did not handle filter string as expected. OnProductSelected = true is expected.");
                        }
                    }
                }
                break;

            // Any other action string shows the unknown-action error without navigating.
            default:

                String errorMsg = activity.getString(R.string.unkown_next_action);
                ErrorDialogs.createBaseBuilder(activity)
                        .setMessage(errorMsg)
                        .show();

                break;
        }


    }


}
