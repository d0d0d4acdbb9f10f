/*
 * Keeps the quick-checkout default payment method in shared preferences under a single key. Reads
 * run synchronously on the caller's thread, while saving and clearing are handed to AsyncTask
 * subclasses that write in the background. The context is held weakly, and the same reference is
 * passed to each task.
 */
package de.rendavia.mticket.buyticket.payment;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import java.lang.ref.WeakReference;

public class DefaultPaymentStore implements PaymentStore {

    private WeakReference<Context> contextRef;

    public DefaultPaymentStore(Context context) {
        this.contextRef = new WeakReference<>(context);
    }
    @Override
    public String getDefaultPayment() {
        // Returns an empty string when no default has been saved or it has been cleared.
        return SharedPrefs.getString(contextRef.get(), MobileShopPrefKey.DEFAULT_QUICK_CHECKOUT_PAYMENT_KEY, "");
    }

    @Override
    public void setDefaultPayment(String paymentMethod) {
        (new SetDefaultPaymentTask(contextRef)).execute(new String[]{paymentMethod});
    }

    @Override
    public void clearDefaultPayment() {
        (new ClearDefaultPaymentTask(contextRef)).execute(new Void[0]);
    }

    /**
     * Both tasks use execute(), whose default serial executor runs them in call order, so a clear
     * after a set wins.
     */
    private static class ClearDefaultPaymentTask extends AsyncTask {

        private WeakReference<Context> contextRef;

        ClearDefaultPaymentTask(WeakReference<Context> contextRef) {
            this.contextRef = contextRef;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            SharedPrefs.removeValue(contextRef.get(), MobileShopPrefKey.DEFAULT_QUICK_CHECKOUT_PAYMENT_KEY);
            return null;
        }
    }

    private static class SetDefaultPaymentTask extends AsyncTask {

        private WeakReference<Context> contextRef;

        SetDefaultPaymentTask(WeakReference<Context> contextRef) {
            this.contextRef = contextRef;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The array holds exactly one element, the payment method id passed by
            // setDefaultPayment.
            String paymentMethodId = ((String[]) params)[0];
            SharedPrefs.saveString(contextRef.get(), MobileShopPrefKey.DEFAULT_QUICK_CHECKOUT_PAYMENT_KEY, paymentMethodId);
            return null;
        }
    }
}
