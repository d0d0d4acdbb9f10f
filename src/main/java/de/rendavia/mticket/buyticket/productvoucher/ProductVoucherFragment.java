/*
 * Lets the user type or scan a voucher code, prices it against the server and routes to the
 * matching product. Pressing proceed copies the global cart request body, appends the code as a
 * cart item and sends the copy. handleCartPriceResponse then either shows an error or commits the
 * copy and the response to the global cart context and picks one of the voucher's product options.
 * A scan goes through a barcode scanner fragment whose result is saved in shared preferences, read
 * back in onStart and deleted in onStop. The voucherCode field links the sent request to the cart
 * item looked for in the response, so it is set before the request runs.
 */
package de.rendavia.mticket.buyticket.productvoucher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.barcodescanner.BarcodeScanner;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ParcelUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.model.cartprice.CartItem;
import de.rendavia.mticket.model.cartprice.CartPrice;
import de.rendavia.mticket.model.cartprice.CartPriceItem;
import de.rendavia.mticket.model.cartprice.CartPriceOption;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.peer.product.ProductTable;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.request.cartprice.CartPriceRequest;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.tracking.TrackingManager;
import de.rendavia.mticket.view.buttons.ThemeButton;

import app.galtador.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ProductVoucherFragment extends BaseCartFragment implements View.OnClickListener {

    /**
     * Handle of the price request task started from onClick.
     */
    RequestTask<CartPriceResponse> cartPriceRequest;

    private View rootView;
    ThemeButton proceedButton;
    TextView voucherEditText;

    /**
     * Parcel copy of the global request body with the voucher item added; it is written to the
     * global cart context only after an error-free response, so a rejected voucher leaves the
     * global body unchanged.
     */
    private CartPriceItem cartPriceRequestBody;
    /**
     * Code last sent or read from a scanned link; it is matched against each response cart item's
     * voucher code.
     */
    private String voucherCode;

    /**
     * Shows a cancelable dialog whose OK button only dismisses it, and reports the message as an
     * error event in the "global" category.
     */
    private void showErrorDialog(final String title, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogDismissListener(this));
        builder.create().show();

        TrackingManager.getTracker().trackErrorEvent("global", message);
    }

    /**
     * Opens the scanner with this fragment as target and request code 30, the same code
     * onActivityResult checks to pick up the scan.
     */
    private void startBarcodeScanner() {
        LogCat.v("ProductVoucherFragment", "startBarcodeScannerFragment requestCode= 30");
        final Fragment fragment = new BarcodeScanner();
        fragment.setTargetFragment(this, 30);
        startFragment(fragment, BarcodeScanner.TAG);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results with other request codes go to the base class; a cancelled scan or one without
        // data under code 30 is dropped.
        if (requestCode == 30) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The scan text is not checked here; it is saved as a link for onStart to parse
                // and validate.
                final Uri uri = Uri.parse(data.getStringExtra(BarcodeScanner.SCAN_RESULT_ACTION));
                SharedPrefs.saveString(getContext(), MobileShopPrefKey.VOUCHER_LINK_URI, uri.toString());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        final FragmentActivity activity = getActivity();

        // Focus is cleared first so the voucher field gives it up before the click is handled.
        final View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }

        if (v.getId() == R.id.button_product_voucher_button_proceed) {
            // Whitespace around the code is trimmed, and the trimmed text is kept in voucherCode
            // so the response handler looks for an item with that exact code.
            final String voucherCode = voucherEditText.getText().toString().trim();
            final Context context = v.getContext();
            this.voucherCode = voucherCode;
            CartPriceItem body = getGlobalCartContext().getCartPriceRequestBody();
            // work on a parcel copy so the global request body stays untouched until the response arrives
            if ((cartPriceRequestBody = ParcelUtils.copy(Parcel.obtain(), body, CartPriceItem.class.getClassLoader())) == null) {
                // Pricing cannot go on without a copy of the global body.
                throw new IllegalStateException("body == null");
            }

            // show progressDialog
            ProgressHelper.show(getActivity());
            // Progress shows both as a dialog and in the horizontal bar; handleCartPriceResponse
            // and onError hide both.
            updateProgressBar(true, getString(R.string.dialog_cart_udpate));
            CartPrice cartPrice = cartPriceRequestBody.getCart();
            CartItem cartItem = new CartItem(voucherCode);
            // The voucher goes into the copied cart as one more item, next to the items already
            // there.
            cartPrice.getItems().add(cartItem);

            // The request gets 1 when the session is fully logged in and 0 otherwise.
            int fullyLoggedIn = MobileShopSession.isFullyLoggedIn(context) ? 1 : 0;

            CartPriceRequest request = CartPriceRequest.create(getActivity(), this.cartPriceRequestBody, fullyLoggedIn);

            // The running task is kept in cartPriceRequest.
            cartPriceRequest = new VoucherCartPriceRequest(this, this).execute(request);
        } else if (v.getId() == R.id.tickeos_scan_credit_card) {
            // Without camera permission it is requested under code 250, and
            // onRequestPermissionsResult starts the scanner once it is granted.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startBarcodeScanner();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 250);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.product_voucher, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // The root view is inflated and bound only once and then reused, so returning to this
        // fragment keeps the views, their listeners and any code already typed.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_product_voucher, container, false);
            // proceedButton has to be found before bindViews, which sets its click listener.
            proceedButton = rootView.findViewById(R.id.button_product_voucher_button_proceed);

            bindViews(rootView);
        }

        return rootView;
    }


    @Override
    public void onDestroyView() {
        // Hides the soft keyboard the voucher field may have opened before the views go away.
        UiHelper.hideKeyboard(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only code 250 with a granted first result starts the scanner; a denial does nothing and
        // the base class is not called.
        if (requestCode == 250 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startBarcodeScanner();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A voucher link saved after a scan is consumed here, and onStop deletes it, so each link
        // is handled once.
        final String uriString = SharedPrefs.getString(getContext(), MobileShopPrefKey.VOUCHER_LINK_URI, null);
        if (uriString != null) {
            final Uri uri = Uri.parse(uriString);
            // Only a link to the active backend's host with at least one path segment counts, and
            // its last segment is the code; for example, a path /voucher/AB12 on that host gives
            // AB12.
            if (BackendRegistry.getActiveBackend().getHost().equals(uri.getHost()) && !uri.getPathSegments().isEmpty()) {
                final List<String> segments = uri.getPathSegments();
                voucherCode = segments.get(segments.size() - 1);
                // The code is only filled into the field; pricing still waits for proceed.
                voucherEditText.setText(voucherCode);
            } else {
                // Any other link, such as a foreign host or an empty path, gets an error dialog
                // whose button only closes it, and is tracked the same way as in showErrorDialog.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.error));
                final String message = getString(R.string.tickeos_barcode_contains_no_voucher);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.dialog_set, null);
                builder.setCancelable(true);
                builder.create().show();

                TrackingManager.getTracker().trackErrorEvent("global", message);
            }
        }
    }

    @Override
    public void onStop() {
        // Removing the link here keeps an old scan from being applied again the next time the
        // fragment starts.
        SharedPrefs.removeValue(getContext(), MobileShopPrefKey.VOUCHER_LINK_URI);
        super.onStop();
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().reset();
        getNavigationController().setTitle(R.string.headline_product_voucher);
    }

    /**
     * The view with the credit card scan id acts as the scan button; it and proceed both send
     * their clicks to onClick.
     */
    private void bindViews(final View rootView) {
        final TextView voucherWithQr = rootView.findViewById(R.id.text_product_voucher_with_qr);
        final TextView voucherWithoutQr = rootView.findViewById(R.id.text_product_voucher_without_qr);
        final TextView creditCardCamera = rootView.findViewById(R.id.tickeos_scan_credit_card);
        voucherEditText = rootView.findViewById(R.id.tickeos_product_voucher_edittext);
        voucherEditText.setSingleLine();
        voucherEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done key goes through VoucherEditorActionListener, which clicks proceed.
        voucherEditText.setOnEditorActionListener(new VoucherEditorActionListener(this));

        proceedButton.setOnClickListener(this);
        creditCardCamera.setOnClickListener(this);

        // With voucher scan support the QR text and the scan button show; otherwise the text
        // without QR shows and scanning is hidden.
        if (BackendRegistry.getActiveBackend().supportsVoucherScan()) {
            voucherWithQr.setVisibility(View.VISIBLE);
            voucherWithoutQr.setVisibility(View.GONE);
            creditCardCamera.setVisibility(View.VISIBLE);
        } else {
            voucherWithQr.setVisibility(View.GONE);
            voucherWithoutQr.setVisibility(View.VISIBLE);
            creditCardCamera.setVisibility(View.GONE);
        }

        // updateProgressBar works on these base class fields.
        mProgressbarHorizontal = rootView.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = rootView.findViewById(R.id.progressbar_text);
    }

    /**
     * Ends both progress indicators, then either reports the server's errors or commits the result
     * and routes the user by the voucher's product options.
     */
    static void handleCartPriceResponse(final ProductVoucherFragment voucherFragment, final CartPriceResponse cartResponse) {

        voucherFragment.updateProgressBar(false, "");
        ProgressHelper.hide(voucherFragment.getActivity());

        // Any summary error rejects the voucher before the global cart is touched; a single error
        // shows its own message, while two or more show the generic text.
        if (cartResponse.getCart().getSummary().getErrors() != null && !cartResponse.getCart().getSummary().getErrors().isEmpty()) {
            LogCat.e("ProductVoucherFragment", "handleCartPriceResponse cartResponse.getCart().getSummary().getErrors() != null");
            // put error list in here
            final List<PriceError> errorList = cartResponse.getCart().getSummary().getErrors();

            // default error message
            String message = voucherFragment.getString(R.string.text_product_voucher_dialog_error_message);

            if (errorList.size() == 1) {
                // show error message from error-message array
                message = errorList.get(0).getMessage();
            }

            voucherFragment.showErrorDialog(voucherFragment.getString(R.string.text_product_voucher_dialog_error_title), message);
            return;
        }

        // Only now does the copied body with the voucher item replace the global request body,
        // together with the response and the current auth type.
        voucherFragment.getGlobalCartContext().setCartPriceRequestBody(voucherFragment.cartPriceRequestBody);
        voucherFragment.getGlobalCartContext().setCartPriceResponse(cartResponse, voucherFragment.getContext());
        voucherFragment.getGlobalCartContext().setAuthType(MobileShopSession.getAuthType(voucherFragment.getContext()));
        // A payment is preset only when the response offers exactly one.
        if (cartResponse.getPayments().size() == 1) {
            voucherFragment.getGlobalCartContext().setPayment((Payment) cartResponse.getPayments().get(0));
        }

        final List<CartItem> cartItems = cartResponse.getCart().getItems();
        final String voucherCode = voucherFragment.voucherCode;

        // find the cart item that belongs to the entered voucher code
        CartItem cartItemForVoucher = null;
        // The first item whose voucher code equals the sent code wins; a missing or empty item
        // list or a null code finds none, which leads to the generic error further down.
        if (cartItems != null && !cartItems.isEmpty() && voucherCode != null) {
            for (CartItem cartItem : cartItems) {
                if (voucherCode.equals(cartItem.getVoucherCode())) {
                    cartItemForVoucher = cartItem;
                    break;
                }
            }
        }

        if (cartItemForVoucher != null) {
            final List<CartPriceOption> cartPriceOptions = cartItemForVoucher.getOptions();
            // A recognised voucher with no options gets the no-product dialog, whose OK goes to
            // NoProductVoucherDialogListener.
            if (cartPriceOptions.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(voucherFragment.getContext());
                builder.setTitle(voucherFragment.getString(R.string.text_no_product_voucher_dialog_title));
                builder.setCancelable(true);
                builder.setMessage(voucherFragment.getString(R.string.text_no_product_voucher_dialog_message));
                builder.setPositiveButton("OK", new NoProductVoucherDialogListener(voucherFragment));
                builder.create().show();
            } else {

                final ArrayList<CartPriceOption> availableCartPriceOptions = new ArrayList<>(cartPriceOptions.size());
                for (CartPriceOption cartPriceOption : cartPriceOptions) {
                    // An option is kept only when its product exists in the local product table,
                    // because the selection list further down takes product names from that table.
                    boolean productAvailableLocally = new ProductTable(DatabaseProvider.getInstance(voucherFragment.getContext())).findByIdentifier(cartPriceOption.getProductIdentifier()) != null;
                    if (productAvailableLocally) {
                        availableCartPriceOptions.add(cartPriceOption);
                    }
                }


                // With no option left the not-found error shows, and neither size branch below
                // runs because the size is 0.
                if (availableCartPriceOptions.isEmpty()) {
                    String message = voucherFragment.getString(R.string.text_product_voucher_product_not_found_error_message);
                    voucherFragment.showErrorDialog(voucherFragment.getString(R.string.text_product_voucher_dialog_error_title), message);
                }

                // With one option the summary shows if its product is already in the cart;
                // otherwise that product opens.
                if (availableCartPriceOptions.size() == 1) {

                    final CartPriceOption cartPriceOption = availableCartPriceOptions.get(0);
                    if (voucherFragment.isProductInCart(cartPriceOption)) {
                        voucherFragment.showSummaryFragment();
                    } else {
                        voucherFragment.openProductScreen(cartPriceOption.getProductIdentifier());
                    }

                } else if (availableCartPriceOptions.size() > 1) {

                    // show selection dialog because we got more than one product
                    // but only if product is not already in cart
                    for (CartPriceOption cartPriceOption : cartPriceOptions) {
                        // This loop checks all options, not only the locally known ones; if any of
                        // them is in the cart the summary shows and no choice is offered.
                        if (voucherFragment.isProductInCart(cartPriceOption)) {
                            // Voucher already copied into cart
                            // Just change to summary fragment
                            voucherFragment.showSummaryFragment();
                            return;
                        }
                    }

                    // build the list of product names
                    final List<String> priceNameList = new ArrayList<>();

                    final ProductTable productTable = new ProductTable(DatabaseProvider.getInstance(voucherFragment.getContext()));
                    // Names follow the order of availableCartPriceOptions, so position n in the
                    // dialog matches entry n of the list handed to PriceSelectListener, and each
                    // lookup finds a product because the filter above kept only found ones.
                    for (final CartPriceOption cartPriceOption : availableCartPriceOptions) {
                        final Product localProduct = productTable.findByIdentifier(cartPriceOption.getProductIdentifier());
                        priceNameList.add(localProduct.getName());
                    }

                    final ArrayAdapter<String> priceSelectListAdapter = new ArrayAdapter<>(voucherFragment.getContext(), android.R.layout.simple_list_item_1, priceNameList);

                    AlertDialog.Builder builder = new AlertDialog.Builder(voucherFragment.getContext());
                    builder.setTitle(voucherFragment.getString(R.string.text_product_voucher_dialog_choose_product_title));
                    builder.setCancelable(true);
                    // The first entry starts checked.
                    builder.setSingleChoiceItems(priceSelectListAdapter, 0, new PriceSelectListener(voucherFragment, availableCartPriceOptions));
                    builder.create().show();
                }
            }

        } else {
            // No cart item carries the sent code, so the generic voucher error shows.
            String message = voucherFragment.getString(R.string.text_product_voucher_dialog_error_message);
            voucherFragment.showErrorDialog(voucherFragment.getString(R.string.text_product_voucher_dialog_error_title), message);
        }
    }

    /**
     * The user picked one of the voucher's product options: like a single option, it shows the
     * summary when the product is already in the cart and otherwise opens the product screen. The
     * option is looked up in the cart item of the entered code in the stored price response.
     */
    static void onPriceOptionSelected(final ProductVoucherFragment voucherFragment, final String optionId) {
        // Reads the response stored by handleCartPriceResponse; without it or its items nothing
        // happens.
        final CartPriceResponse response = voucherFragment.getGlobalCartContext().getCartPriceResponse();
        if (response == null || response.getCart().getItems() == null) {
            return;
        }
        for (CartItem cartItem : response.getCart().getItems()) {
            // Items for other codes are skipped, and with no code set every item is skipped.
            if (voucherFragment.voucherCode == null || !voucherFragment.voucherCode.equals(cartItem.getVoucherCode())) {
                continue;
            }
            for (CartPriceOption option : cartItem.getOptions()) {
                // The first option with a matching id decides; an unknown id does nothing.
                if (option.getId().equals(optionId)) {
                    if (voucherFragment.isProductInCart(option)) {
                        voucherFragment.showSummaryFragment();
                    } else {
                        voucherFragment.openProductScreen(option.getProductIdentifier());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Compares the option's product identifier with each product in the cart of the current global
     * request body; any match counts as in the cart, and an empty list gives false.
     */
    private boolean isProductInCart(final CartPriceOption cartPriceOption) {
        final List<CartProduct> cartProducts = getCartContextProvider().getCartContext().getCartPriceRequestBody().getCart().getCartProducts();
        for (CartProduct cartProduct : cartProducts) {
            if (cartProduct.getProductIdentifier().equals(cartPriceOption.getProductIdentifier())) {
                return true;
            }
        }

        return false;
    }

    private void openProductScreen(final ProductIdentifier productIdentifier) {
        BaseFragment productFragment = new ProductFragment(productIdentifier, null);
        // The product fragment's arguments get "origin" set to "direct".
        productFragment.initArguments().putString("origin", "direct");

        // The back stack is popped to the root first, so the product screen sits directly above
        // it.
        mActivity.getEosFragmentManager().popToRoot();
        mActivity.getEosFragmentManager().showFragment(productFragment, null, 0, null, true, "ProductFragment", -1);
    }

    @Override
    public void onError(HttpResponseStatus cause) {
        // Ends both progress indicators before the base class handles the failure.
        updateProgressBar(false, "");
        ProgressHelper.hide(getActivity());
        super.onError(cause);
    }

    /**
     * OK button handler that only dismisses its dialog; the fragment argument is not kept.
     */
    static class DialogDismissListener implements DialogInterface.OnClickListener {

        DialogDismissListener(ProductVoucherFragment voucherFragment) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean isAuthenticationRequired() {
        // The voucher screen opens without a login; the login state only sets the flag sent with
        // the request.
        return false;
    }

}
