/*
 * Captures HashMap<String, String> as a Gson type token for deserializing the field-value map.
 */
package de.rendavia.mticket.buyticket.payment;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class PaymentMethodMapType extends TypeToken<HashMap<String, String>> {
    PaymentMethodMapType(PaymentParameterFragment that) {
    }
}
