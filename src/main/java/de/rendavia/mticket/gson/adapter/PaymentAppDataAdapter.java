/*
 * Reuses PaymentAppAdapter's reading and writing, overriding only create so that the same object
 * becomes a PaymentAppData.
 */
package de.rendavia.mticket.gson.adapter;

import com.google.gson.JsonObject;
import de.rendavia.mticket.model.payment.app.PaymentAppData;

/**
 * Reads a PaymentAppData as PaymentAppAdapter reads a PaymentApp; writes the object back unchanged.
 */
public class PaymentAppDataAdapter extends PaymentAppAdapter {

    @Override
    protected PaymentAppData create(String type, JsonObject json) {
        return new PaymentAppData(type, json);
    }
}
