/*
 * Abstract base for parcelable ticket actions. It lets callers read the action code, cart product
 * and kind flags without knowing the concrete type. reportOrigin forwards an origin string to the
 * cart product, and the default equals compares actions only through these accessors, so a
 * subclass mainly supplies the getters.
 */
package de.rendavia.mticket.model.ticket.action;

import android.os.Parcelable;

import de.rendavia.mticket.model.cartprice.CartProduct;

import app.galtador.ui.Checks;

public abstract class TicketAction implements Parcelable {

    public abstract String getAction();

    public abstract CartProduct getCartProduct();

    public abstract boolean isRebuy();

    public abstract boolean isPersonalTopseller();

    public abstract boolean isSingleTicket();

    public abstract boolean isFavoriteCreation();

    public abstract String getTopSellerHash();

    /**
     * Reports the origin of this {@link TicketAction} to its cart product, if there is one.
     */
    public final void reportOrigin(final String origin) {
        Checks.requireNotNull(origin, "origin");
        final CartProduct cartProduct = getCartProduct();
        // An action without a cart product ignores the origin.
        if (cartProduct != null) {
            cartProduct.reportOrigin(origin);
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TicketAction)) {
            return false;
        }

        final TicketAction other = (TicketAction) o;
        if (!Checks.equal(getAction(), other.getAction())) {
            return false;
        }

        if (!Checks.equal(getCartProduct(), other.getCartProduct())) {
            return false;
        }

        if (isSingleTicket() != other.isSingleTicket()) {
            return false;
        }

        if (isRebuy() != other.isRebuy()) {
            return false;
        }

        if (isFavoriteCreation() != other.isFavoriteCreation()) {
            return false;
        }

        return true;
    }
}
