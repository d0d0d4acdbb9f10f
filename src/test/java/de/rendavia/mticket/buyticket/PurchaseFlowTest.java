/*
 * Walks the purchase path through the real screens against the stub backend. openProduct,
 * openPaymentList and openSummary build on one another: each starts from the dashboard, opens the
 * "Einzelfahrt" form, fills it and taps forward to the screen it needs. buy and guestBuys finish
 * from the summary and check the stub's orders. Posted work and started syncs do not run by
 * themselves here, so every wait goes through await, which moves the main looper's clock and
 * drains started services on each round. The static cart holder is cleared before each test, and
 * orders stay unpaid until the test marks them paid on the stub.
 */
package de.rendavia.mticket.buyticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.galtador.ui.R;
import de.allavan.uptrade.android.testing.HostApp;
import de.allavan.uptrade.android.testing.TestApplication;
import de.allavan.uptrade.android.testing.TicketForms;
import de.allavan.uptrade.android.testing.TicketPurchases;
import de.allavan.uptrade.android.testing.TicketShop;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.buyticket.payment.PaymentListFragment;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.crypto.CryptoUtils;
import de.rendavia.mticket.fragment.context.CartContextStorage;
import de.rendavia.mticket.fragment.ticketlist.TicketListTabId;
import de.rendavia.mticket.helper.DeviceHelper;
import de.rendavia.stub.backend.StubState;

/**
 * Buying a ticket from the host's dashboard against the stub backend: a category, a product's
 * form and its price, the cart summary, and the buy, which stays unpaid until the test pays it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class PurchaseFlowTest {

    /** The cart of an earlier test in this class loader is forgotten, as a new process would. */
    @Before
    public void forgetCart() throws ReflectiveOperationException {
        // The field is private, hence the reflection; if it is renamed, every test in this class
        // fails here.
        Field instance = CartContextStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void productFormShowsThePriceTheBackendComputed() {
        TickeosActivity activity = openProduct();
        // The zone count is typed as text, and the price view is awaited until it shows the
        // backend's answer.
        TicketForms.fill(activity, "Tarifzonen", "3");
        pickTomorrow(activity, "Gueltig ab");

        // 2.90 and 1.10 for each of the two zones beyond the first
        assertTrue(await(() -> "Price: €5.10".equals(text(activity, R.id.tickeos_navigation_price))));
    }

    @Test
    public void emptyRequiredFieldIsRefused() {
        TickeosActivity activity = openProduct();
        // Only the date is set, so the zone field stays empty.
        pickTomorrow(activity, "Gueltig ab");
        View form = activity.findViewById(R.id.tickeos_content);
        assertNull(HostApp.findText(form, "Tarifzonen fehlt"));

        // Continuing with a required field empty must leave the form in place and show that
        // field's error.
        activity.findViewById(R.id.btn_continue).performClick();

        assertTrue(await(() -> HostApp.findText(form, "Tarifzonen fehlt") != null));
        assertTrue(TicketForms.screen(activity) instanceof ProductFragment);
    }

    @Test
    public void cartSummaryShowsTheProductAndTheTotal() {
        TickeosActivity activity = openSummary();

        View summary = activity.findViewById(R.id.tickeos_summary_inflation_area);
        // The line text comes from the stub's price for three zones, as openPaymentList fills
        // them.
        assertNotNull(HostApp.findText(summary, "Erwachsener, 1 Person(en), 3 Zone(n), 5.10 EUR"));
        // nextText reads the view that follows the label in its row, so the total must sit
        // directly after "Gesamt".
        assertEquals("5.10 EUR", nextText(summary, "Gesamt"));
        assertNotNull(HostApp.findText(summary, "Lastschrift"));
    }

    /** A tap on the summary's payment row opens the payment list. */
    @Test
    public void summaryPaymentRowOpensThePaymentList() {
        TickeosActivity activity = openSummary();
        // The tap counts as done once "Kreditkarte" is visible.
        tap(activity, "Lastschrift", "Kreditkarte");

        assertTrue(TicketForms.screen(activity) instanceof PaymentListFragment);
    }

    @Test
    public void buyStaysUnpaidUntilTheOrderIsPaid() {
        TickeosActivity activity = openSummary();
        // Confirms with the password; the stub then has one order, which the assertions below
        // expect to be unpaid.
        buy(activity);

        // The unpaid state is reported in a dialog whose message contains this phrase.
        assertTrue(await(() -> message() != null && message().contains("bleibt unbezahlt")));
        List<StubState.Order> orders = TestApplication.backend().getState().getOrders("anna");
        assertEquals(1, orders.size());
        assertFalse(orders.get(0).paid);

        // The order is paid on the stub's side; the ticket list opened next syncs and then lists
        // the order's purchase id.
        TestApplication.backend().markOrderPaid(orders.get(0).id);
        TickeosLibrary.showTicketListScreen(activity, TicketListTabId.VALID);
        String purchaseId = orders.get(0).purchaseIds.get(0);
        assertTrue(await(() -> HostApp.findText(activity.findViewById(R.id.tickeos_content), purchaseId) != null));
        assertNotNull(HostApp.findText(activity.findViewById(R.id.tickeos_content), "Einzelfahrt"));
    }

    /**
     * With the manifest's "active_ask", a guest is offered the purchase without registration: the
     * order is made for the device, unpaid, and its ticket arrives once the test pays it.
     */
    @Test
    public void guestBuysWithoutRegistration() {
        // Set before the summary is opened, so the manifest the screens read offers the purchase
        // without registration.
        TestApplication.backend().setAnonymousType("active_ask");
        // No login happens on this path: the only button tapped after the filled form is
        // btn_buy_unregistered, which leads on to the payment list.
        guestBuys(openSummary("Lastschrift", R.id.btn_buy_unregistered));
    }

    /** With the TConnect servers stored, the login prompt of a guest's purchase offers the purchase without registration. */
    @Test
    public void guestBuysFromTheLoginPrompt() {
        // The licence flag is changed before the dashboard opens. Continue then brings up the
        // login prompt, from which btn_buy_unregistered goes on as a guest.
        TicketForms.licence(new String[]{"tconnect_server"}, true);
        guestBuys(openSummary("Lastschrift", R.id.btn_continue, R.id.btn_buy_unregistered));
    }

    /** Back from a payment's details, the payment list no longer shows their "Save". */
    @Test
    public void backFromPaymentDetailsLeavesNoSaveButton() {
        TicketForms.logIn("anna", "anna-secret");
        TickeosActivity activity = openPaymentList(R.id.btn_continue);
        // Opening the direct debit details shows the navigation button that saves them.
        tap(activity, "Lastschrift", "iban");
        assertTrue(activity.findViewById(R.id.tickeos_navigation_button).isShown());

        // Back without saving; the button must not stay shown on the list.
        activity.onBackPressed();
        assertTrue(await(() -> TicketForms.screen(activity) instanceof PaymentListFragment));
        assertFalse(activity.findViewById(R.id.tickeos_navigation_button).isShown());
    }

    @Test
    public void buyPaidFromTheCreditEndsOnTheRootWithTheTicketAndAnEmptyCart() {
        // Paying from the credit skips the direct debit form, so a single tap on the method leads
        // to the summary.
        TickeosActivity activity = openSummary("Kundenguthaben");
        buy(activity);

        StubState state = TestApplication.backend().getState();
        // Waits both for the order at the stub and for the root screen to list its purchase id.
        assertTrue(await(() -> !state.getOrders("anna").isEmpty() && HostApp.findText(
                activity.findViewById(R.id.tickeos_content), state.getOrders("anna").get(0).purchaseIds.get(0)) != null));
        assertEquals(0, activity.getEosFragmentManager().getBackStackEntryCount());
        // After the buy, the cart's price request holds no products, so a later purchase starts
        // from an empty cart.
        assertTrue(CartContextStorage.getInstance(activity).getCartContext().getCartPriceRequestBody().getCart()
                .getProducts().isEmpty());
    }

    /** A product saved as a favourite opens from the favourites list as its form with the saved values. */
    @Test
    public void savedFavouriteOpensItsFormWithItsValues() {
        TickeosActivity activity = TicketShop.openDashboard();
        tap(activity, "Einzeltickets", "Tageskarte");
        tap(activity, "Tageskarte", "Tarifzonen");
        TicketForms.fill(activity, "Tarifzonen", "2");
        // Adds the filled form as a favourite; the dialog that opens is confirmed with its
        // positive button.
        shadowOf(activity).clickMenuItem(R.id.action_favorite_add);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // A dialog message marks the end of the save; it is dismissed before going back to the
        // root.
        assertTrue(await(() -> message() != null));
        ShadowDialog.getLatestDialog().dismiss();
        // Back to the root, where the "Favourites" entry is tapped.
        activity.getEosFragmentManager().popToRoot();

        tap(activity, "Favourites", "Tageskarte");
        ListView favourites = activity.findViewById(R.id.tickeos_favorite_listview);
        // The list's first row is clicked through performItemClick, which is how a ListView
        // delivers a row tap.
        favourites.performItemClick(favourites.getChildAt(0), 0, 0);
        assertTrue(await(() -> TicketForms.screen(activity) instanceof ProductFragment
                && HostApp.findText(activity.findViewById(R.id.tickeos_content), "Tarifzonen") != null));
        TextView zones = HostApp.findText(activity.findViewById(R.id.tickeos_content), "Tarifzonen");
        // The zone field holds "2", the value saved with the favourite.
        assertEquals("2", TicketForms.firstOf((View) zones.getParent(), EditText.class).getText().toString());
    }

    /** The dashboard's voucher: an unknown code is refused with the backend's message, a product voucher opens its product. */
    @Test
    public void voucherCodeIsRefusedOrOpensItsProduct() {
        TickeosActivity activity = TicketShop.openDashboard();
        activity.findViewById(R.id.tickeos_dashboard_voucher_button).performClick();
        assertTrue(await(() -> activity.findViewById(R.id.tickeos_product_voucher_edittext) != null));
        TextView code = activity.findViewById(R.id.tickeos_product_voucher_edittext);
        // An unknown code, which the backend refuses with the message awaited below.
        code.setText("GIBTSNICHT");
        activity.findViewById(R.id.button_product_voucher_button_proceed).performClick();
        assertTrue(await(() -> "Gutschein GIBTSNICHT ist unbekannt".equals(message())));
        ShadowDialog.getLatestDialog().dismiss();

        // The same field is reused after the refusal's dialog is dismissed.
        code.setText("FREIFAHRT");
        activity.findViewById(R.id.button_product_voucher_button_proceed).performClick();
        assertTrue(await(() -> TicketForms.screen(activity) instanceof ProductFragment
                && HostApp.findText(activity.findViewById(R.id.tickeos_content), "Tarifzonen") != null));
        assertNotNull(HostApp.findText(activity.findViewById(R.id.tickeos_content), "Einzelfahrt"));
    }

    /** A voucher check that can't reach the backend ends in its error, without the toolbar's busy indicator. */
    @Test
    public void failedVoucherCheckLeavesNoBusyIndicator() {
        TickeosActivity activity = TicketShop.openDashboard();
        activity.findViewById(R.id.tickeos_dashboard_voucher_button).performClick();
        assertTrue(await(() -> activity.findViewById(R.id.tickeos_product_voucher_edittext) != null));
        ((TextView) activity.findViewById(R.id.tickeos_product_voucher_edittext)).setText("FREIFAHRT");
        // The stub stops answering before the check is sent, so the request cannot reach it.
        TestApplication.backend().stop();
        activity.findViewById(R.id.button_product_voucher_button_proceed).performClick();

        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The busy indicator must be GONE again after the failure.
        assertEquals(View.GONE, activity.findViewById(R.id.tickeos_toolbar_busy).getVisibility());
    }

    /** From the host's dashboard: the category "Einzeltickets", then its product "Einzelfahrt". */
    private static TickeosActivity openProduct() {
        TickeosActivity activity = TicketShop.openDashboard();
        tap(activity, "Einzeltickets", "Tageskarte");
        // The second tap waits for "Tarifzonen", which marks the product form as shown.
        tap(activity, "Einzelfahrt", "Tarifzonen");
        // the first price check of the empty form has come back
        assertTrue(await(() -> text(activity, R.id.tickeos_navigation_price) != null));
        return activity;
    }

    /** Logged in as anna: the product filled, continued, a direct debit added, the summary shown. */
    private static TickeosActivity openSummary() {
        return openSummary("Lastschrift");
    }

    private static TickeosActivity openSummary(String payment) {
        // Logs in through the login screen first, then continues from the product form to the
        // payment list.
        TicketForms.logIn("anna", "anna-secret");
        return openSummary(payment, R.id.btn_continue);
    }

    /** The product filled, the buttons tapped in turn, the payment chosen (a direct debit added), the summary shown. */
    private static TickeosActivity openSummary(String payment, int... buttons) {
        TickeosActivity activity = openPaymentList(buttons);
        // A direct debit needs an account entered first, and its navigation button saves it and
        // leads on to the summary. Any other method is chosen with a single tap.
        if (payment.equals("Lastschrift")) {
            tap(activity, "Lastschrift", "iban");
            TicketForms.fill(activity, "account holder", "Anna Berger");
            TicketForms.fill(activity, "iban", "DE02120300000000202051");
            activity.findViewById(R.id.tickeos_navigation_button).performClick();
        } else {
            tap(activity, payment, "Gesamt");
        }
        assertTrue(await(() -> activity.findViewById(R.id.tickeos_summary_inflation_area) != null
                && HostApp.findText(activity.findViewById(R.id.tickeos_summary_inflation_area), "Gesamt") != null));
        return activity;
    }

    /** The product filled and the buttons tapped in turn, each once it shows, until the payment list shows. */
    private static TickeosActivity openPaymentList(int... buttons) {
        TickeosActivity activity = openProduct();
        TicketForms.fill(activity, "Tarifzonen", "3");
        pickTomorrow(activity, "Gueltig ab");
        // Waits for the three-zone price, 5.10, so that the buttons are tapped on a priced form.
        assertTrue(await(() -> "Price: €5.10".equals(text(activity, R.id.tickeos_navigation_price))));
        for (int button : buttons) {
            // Each button is awaited, because it shows only once the previous step's screen is
            // there.
            assertTrue(await(() -> activity.findViewById(button) != null && activity.findViewById(button).isShown()));
            activity.findViewById(button).performClick();
        }
        assertTrue(await(() -> TicketForms.screen(activity) instanceof PaymentListFragment
                && HostApp.findText(activity.findViewById(R.id.tickeos_content), "Lastschrift") != null));
        return activity;
    }

    /** The guest's summary bought: an unpaid order for the device, whose ticket arrives once the test pays it. */
    private static void guestBuys(TickeosActivity activity) {
        // Unlike buy, no password is entered after this tap.
        activity.findViewById(R.id.btn_navigation).performClick();

        assertTrue(await(() -> message() != null && message().contains("bleibt unbezahlt")));
        // A guest's orders are filed at the stub under a key built from the hashed device id
        // rather than a user name.
        List<StubState.Order> orders = TestApplication.backend().getState().getOrders(
                "device:" + CryptoUtils.hash(DeviceHelper.getDeviceId(activity)));
        assertEquals(1, orders.size());
        TestApplication.backend().markOrderPaid(orders.get(0).id);
        // the ticket list's sync fetches the device's ticket; the list shows it when opened again
        TickeosLibrary.showTicketListScreen(activity, TicketListTabId.VALID);
        // The ticket reaches the library's storage through the syncs run inside await.
        assertTrue(await(() -> !TickeosLibrary.getTickets(activity).isEmpty()));
        TickeosLibrary.showTicketListScreen(activity, TicketListTabId.VALID);
        assertTrue(await(() -> HostApp.findText(activity.findViewById(R.id.tickeos_content),
                orders.get(0).purchaseIds.get(0)) != null));
    }

    /** Taps the summary's buy button and confirms the purchase with anna's password. */
    private static void buy(TickeosActivity activity) {
        activity.findViewById(R.id.btn_navigation).performClick();
        // The purchase is confirmed through the login form's password field and button.
        assertTrue(await(() -> activity.findViewById(R.id.tv_password) != null));
        ((TextView) activity.findViewById(R.id.tv_password)).setText("anna-secret");
        activity.findViewById(R.id.btn_login).performClick();
    }

    /** Opens the date field's dialog, picks tomorrow and confirms. */
    private static void pickTomorrow(TickeosActivity activity, String label) {
        TextView labelView = HostApp.findText(activity.findViewById(R.id.tickeos_content), label);
        // The date field is the EditText beside the label, and clicking it opens a date dialog.
        TicketForms.firstOf((View) labelView.getParent(), EditText.class).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no date dialog", dialog);
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow is counted from the device clock; Calendar.add rolls over month and year ends.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        TicketForms.firstOf(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(
                tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
    }

    private static void tap(TickeosActivity activity, String text, String expected) {
        // The wait's outcome is ignored here; TicketShop.tap fails with its own message if the
        // text is still missing.
        await(() -> HostApp.findText(activity.getWindow().getDecorView(), text) != null);
        TicketShop.tap(activity, text, expected);
    }

    /**
     * Waits (at most 10 s) while the main looper's clock moves on, so posted delays (the form's
     * price debounce, list layouts) run, and the syncs the screens start run as Android would.
     */
    private static boolean await(BooleanSupplier condition) {
        return HostApp.waitFor(() -> {
            // Each round moves the looper's clock by 50 ms, running tasks posted with up to that
            // delay, then runs queued syncs before the condition is tested.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            TicketPurchases.runSyncs();
            return condition.getAsBoolean();
        });
    }

    private static String text(TickeosActivity activity, int id) {
        TextView view = activity.findViewById(id);
        // Null when the view is missing or not shown, so a hidden price counts as no price.
        return view == null || !view.isShown() ? null : view.getText().toString();
    }

    /** The text of the view after the label in its row. */
    private static String nextText(View root, String label) {
        TextView labelView = HostApp.findText(root, label);
        ViewGroup row = (ViewGroup) labelView.getParent();
        // The value is the child right after the label. For a label that is last in its row,
        // getChildAt returns null and the call fails.
        return ((TextView) row.getChildAt(row.indexOfChild(labelView) + 1)).getText().toString();
    }

    /** The message of the dialog shown last, or null. */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog counts, so a dismissed dialog reads as no message.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
