/*
 * Holds the answer to a payment request: price errors, an optional browser redirect, the chosen
 * Payment, and the available methods exposed through PaymentMethodsProvider. hasErrors and
 * hasBrowser let callers decide between showing errors, redirecting, or using the methods.
 * writeToParcel and the Parcel constructor share one order: errors, browser, method, methods.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.model.WebRedirectInfo;
import de.rendavia.mticket.model.price.PriceError;

import java.util.ArrayList;
import java.util.List;

public class PaymentResponse implements PaymentMethodsProvider {

    private List<PriceError> errors;
    private WebRedirectInfo browser;
    private Payment method;
    private List<Payment> methods;

    public PaymentResponse() {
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
        dest.writeParcelable(method, flags);
        dest.writeList(methods);
    }

    public static final Parcelable.Creator<PaymentResponse> CREATOR = new PaymentMethodsResponseCreator();

    /**
     * errors and methods are non-null after this constructor, because fresh lists are created
     * before readList fills them.
     */
    public PaymentResponse(Parcel in) {
        this.errors = new ArrayList<PriceError>();
        in.readList(this.errors, PriceError.class.getClassLoader());
        this.browser = (WebRedirectInfo) in.readParcelable(WebRedirectInfo.class.getClassLoader());
        this.method = in.readParcelable(Payment.class.getClassLoader());
        this.methods = new ArrayList<Payment>();
        in.readList(this.methods, Payment.class.getClassLoader());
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

    public Payment getMethod() {
        return method;
    }
}
