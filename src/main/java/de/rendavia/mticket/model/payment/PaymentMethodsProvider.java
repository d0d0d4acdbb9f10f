/*
 * Contract for parcelable payment answers: besides travelling through a Parcel, each must expose
 * its payment methods through getMethods.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcelable;

import java.util.List;

/**
 * A payment answer that carries the customer's current list of payment methods; it is handed back
 * to the payment list as the "payment.list" extra.
 */
public interface PaymentMethodsProvider extends Parcelable {

    List<Payment> getMethods();
}
