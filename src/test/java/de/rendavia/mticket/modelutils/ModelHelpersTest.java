/*
 * Robolectric tests cover the helpers around payments, customer fields and the buy request. They
 * check which payment fields their visible_if conditions let through, which customer fields
 * BuyDataUtils reports as missing, and how BuyRequestData is built from a priced cart. In that
 * last test, customer values are merged in and corrected products are applied by ModelUtils. The
 * JSON is written with single quotes and read through the shared Gson, and the names helper
 * flattens blocks or fields into a list of names for compact comparison.
 */
package de.rendavia.mticket.modelutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.buy.BuyRequestData;
import de.rendavia.mticket.model.cartprice.CartPrice;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.model.product.ProductField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModelHelpersTest {

    /**
     * The shared Gson from GsonProvider is used for both reading and serializing, as in the other
     * model tests.
     */
    private static final Gson GSON = GsonProvider.getGson();

    /**
     * Every single quote becomes a double quote. In the buy test, the Java text \' therefore turns
     * into \" and becomes an escaped quote inside a JSON string value.
     */
    private static <T> T read(String json, Class<T> type) {
        return GSON.fromJson(json.replace('\'', '"'), type);
    }

    /** A payment form shows its fields by their visible_if condition. */
    @Test
    public void visibleIfConditionsDecideWhichPaymentFieldsAreShown() {
        // There are six fields: always, never, on_demand, a condition with a pattern on the iban
        // field, a condition without a field, and one field with no visible_if at all.
        String fields = "[{'identifier':'holder','visible_if':{'type':'always'}},{'identifier':'secret','visible_if':{'type':'never'}},"
                + "{'identifier':'more','visible_if':{'type':'on_demand'}},"
                + "{'identifier':'bic','visible_if':{'type':'condition','pattern':'^(?!DE)','field':'iban'}},"
                + "{'identifier':'broken','visible_if':{'type':'condition','pattern':'x'}},{'identifier':'plain'}]";
        // The same field list is used for the payment's blocks and for the fee's blocks, so the
        // two filtered results can be compared directly.
        Payment payment = read("{'id':'sepa','layout_blocks':[{'fields':" + fields + "}],"
                + "'fee':{'total_price':'0.50','layout_blocks':[{'fields':" + fields + "}]}}", Payment.class);

        assertTrue(payment.hasAlwaysCondition());
        // The payment drops only the never field. The fee also drops the on_demand one, which
        // leaves four names.
        assertEquals("[holder, more, bic, broken, plain]", names(payment.getFilteredLayoutBlocks(true)));
        assertEquals("[holder, bic, broken, plain]", names(payment.getFee().getFilteredLayoutBlocks(true)));
        // the payment's own blocks are left as they came
        assertEquals(6, payment.getLayoutBlocks().get(0).getFields().size());
        // With only a never field, there is no always condition.
        assertFalse(read("{'layout_blocks':[{'fields':[{'identifier':'x','visible_if':{'type':'never'}}]}]}", Payment.class)
                .hasAlwaysCondition());
    }

    /** The quick checkout asks for the customer fields that are required and still empty. */
    @Test
    public void missingFieldsAreTheEmptyOnesRequiredOnlyWhenAsked() {
        // There are three fields: a required one that is filled, an empty one with both length and
        // required validators, and one with only a length validator and no value.
        CartPrice.CustomerData customer = read("{'fields':[{'identifier':'first_name','value':'Anna','validators':[{'type':'required'}]},"
                + "{'identifier':'birthday','value':'','validators':[{'type':'length'},{'type':'required'}]},"
                + "{'identifier':'phone','validators':[{'type':'length'}]}]}", CartPrice.CustomerData.class);

        // With true, only empty required fields count as missing. With false, every empty field
        // does, which adds phone.
        assertEquals("[birthday]", names(BuyDataUtils.getMissingFields(customer.getFields(), true)));
        assertEquals("[birthday, phone]", names(BuyDataUtils.getMissingFields(customer.getFields(), false)));
    }

    /** The purchase: the priced cart, the customer values, and the products the summary form holds. */
    @Test
    public void buyDataIsBuiltFromTheCartTheCustomerFieldsAndTheSummaryProducts() {
        // The cart has two products, g1 with quantity 1 and g2 with quantity 2. The corrections
        // hold two product fields whose values are product JSON text: p updates g2 to quantity 3,
        // and q is hidden by never and would update g1 to 9.
        CartPriceResponse response = read("{'cart_id':'C-1','cart':{'products':[{'guid':'g1','fields':{'quantity':'1'}},"
                + "{'guid':'g2','fields':{'quantity':'2'}}],'customer_data':{'fields':[{'identifier':'first_name','value':'Anna'},"
                + "{'identifier':'phone'}]},'corrections':{'layout_blocks':[{'fields':[{'identifier':'p','type':'product',"
                + "'value':'{\\'guid\\':\\'g2\\',\\'fields\\':{\\'quantity\\':\\'3\\'}}'},{'identifier':'q','type':'product',"
                + "'visible_if':{'type':'never'},'value':'{\\'guid\\':\\'g1\\',\\'fields\\':{\\'quantity\\':\\'9\\'}}'}]}]}}}",
                CartPriceResponse.class);

        BuyRequestData data = new BuyRequestData();
        data.setCart(response.getCart());
        data.setCartId(response.getCartId());
        // The payment method id is set as a parameter and turns up under payment_method in the
        // serialized request.
        data.putParameter("id", "credit");
        // Only customer fields that have a value are copied, which is why phone is absent from the
        // customer object.
        BuyDataUtils.addCustomerFields(data, response.getCart().getCustomerData().getFields(), true);
        // Passing true lets only visible product fields apply. So p replaces g2 with quantity 3,
        // and g1 keeps quantity 1 because q is hidden.
        ModelUtils.applyProductFields(data, response.getCart().getCorrections().getCorrectionList(), true);

        JsonObject sent = GSON.toJsonTree(data).getAsJsonObject();
        assertEquals("C-1", sent.get("cart_id").getAsString());
        assertEquals("credit", sent.getAsJsonObject("payment_method").get("id").getAsString());
        JsonObject customer = sent.getAsJsonObject("customer");
        assertEquals("Anna", customer.get("first_name").getAsString());
        assertFalse(customer.has("phone"));
        // The idempotency key is 36 characters long, the length of a UUID written in its usual
        // hyphenated text form.
        assertEquals(36, customer.get("idempotency_key").getAsString().length());
        // the visible product field replaced the cart product with its guid; the hidden one did not
        assertEquals(2, data.getProducts().size());
        assertEquals("1", products(sent, 0).get("quantity").getAsString());
        assertEquals("3", products(sent, 1).get("quantity").getAsString());
    }

    private static JsonObject products(JsonObject sent, int index) {
        // Returns the fields object of the product at the given index of the serialized cart.
        return sent.getAsJsonObject("cart").getAsJsonArray("products").get(index).getAsJsonObject().getAsJsonObject("fields");
    }

    /**
     * Accepts either a list of LayoutBlock, whose fields are flattened in order, or a list of
     * ProductField. Any other element type fails the cast.
     */
    private static String names(Object blocksOrFields) {
        List<String> names = new ArrayList<>();
        for (Object item : (List<?>) blocksOrFields) {
            if (item instanceof LayoutBlock) {
                for (ProductField field : ((LayoutBlock) item).getFields()) {
                    names.add(field.getName());
                }
            } else {
                names.add(((ProductField) item).getName());
            }
        }
        return names.toString();
    }
}
