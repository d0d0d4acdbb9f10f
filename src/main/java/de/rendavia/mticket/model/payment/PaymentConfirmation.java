/*
 * Holds the answer to a payment step: price errors, an optional browser redirect, the chosen
 * method id and Payment, and the list of available methods exposed through PaymentMethodsProvider.
 * hasErrors and hasBrowser let callers branch before reading the data. Parceling writes the lists
 * and nested Parcelables in one fixed order, which the Parcel constructor mirrors.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.model.WebRedirectInfo;
import de.rendavia.mticket.model.price.PriceError;

import java.util.ArrayList;
import java.util.List;

public class PaymentConfirmation implements PaymentMethodsProvider {

    private List<PriceError> errors;
    private WebRedirectInfo browser;
    private String method_id;
    private Payment method;
    private List<Payment> methods;

    public PaymentConfirmation() {
    }

    public List<PriceError> getErrors() {
        return errors;
    }

    /**
     * False for a null list as well as an empty one.
     */
    public boolean hasErrors() {
        return errors != null && errors.size() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(errors);
        dest.writeParcelable(browser, flags);
        dest.writeString(method_id);
        dest.writeParcelable(method, flags);
        dest.writeList(methods);
    }

    public static final Parcelable.Creator<PaymentConfirmation> CREATOR =
            new PaymentMethodResponseCreator();

    /**
     * errors and methods are non-null after this constructor, because fresh lists are created
     * before readList fills them.
     */
    public PaymentConfirmation(Parcel in) {
        errors = new ArrayList<PriceError>();
        in.readList(errors, PriceError.class.getClassLoader());
        browser = (WebRedirectInfo) in.readParcelable(WebRedirectInfo.class.getClassLoader());
        method_id = in.readString();
        method = in.readParcelable(Payment.class.getClassLoader());
        methods = new ArrayList<Payment>();
        in.readList(methods, Payment.class.getClassLoader());
    }

    public boolean hasBrowser() {
        return browser != null;
    }

    @Override
    public List<Payment> getMethods() {
        return methods;
    }

    public WebRedirectInfo getBrowser() {
        return browser;
    }

    public String getMethodId() {
        return method_id;
    }

    public Payment getMethod() {
        return method;
    }
}
