/*
 * Builds the product data of the valid purchases from TicketDao's valid tickets for the active
 * backend. Both public methods run the same load and copy its Purchase objects into a new list
 * typed by the interface the caller needs, which works because Purchase implements both. Every
 * call reads the database again and returns a snapshot.
 */
package de.rendavia.mticket.productdata;

import android.content.Context;

import de.rendavia.mticket.MobileShopLocation;
import de.rendavia.mticket.TICKeosMobileShopLocation;
import de.rendavia.mticket.TICKeosMobileShopProductData;
import de.rendavia.mticket.TICKeosMobileShopSimpleProductData;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.location.PlaceLocation;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.peer.ticket.TicketDao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The product data of the valid purchases: for each stored ticket of the active backend whose
 * validity has not ended, the product it was bought for, with the journey and price of the
 * purchase.
 */
public final class ProductDataRepository {

    private ProductDataRepository() {
    }

    public static Collection<TICKeosMobileShopProductData> getValidPurchases(Context context) {
        // The ArrayList copy constructor accepts the Purchase list as a collection of the wider
        // interface type.
        return new ArrayList<TICKeosMobileShopProductData>(loadValidPurchases(context));
    }

    public static Collection<TICKeosMobileShopSimpleProductData> getValidSimplePurchases(Context context) {
        return new ArrayList<TICKeosMobileShopSimpleProductData>(loadValidPurchases(context));
    }

    private static List<Purchase> loadValidPurchases(Context context) {
        List<Purchase> purchases = new ArrayList<>();
        for (BaseTicketMeta meta : new TicketDao(DatabaseProvider.getInstance(context)).getValidTickets()) {
            // Metas without a product identifier are skipped, so the result can hold fewer entries
            // than there are valid tickets.
            if (meta.getProductIdentifier() != null) {
                purchases.add(new Purchase(meta));
            }
        }
        return purchases;
    }

    /**
     * The product data of one purchase.
     */
    private static final class Purchase implements TICKeosMobileShopProductData, TICKeosMobileShopSimpleProductData {

        private final String identifier;
        private final TICKeosMobileShopLocation origin;
        private final TICKeosMobileShopLocation destination;
        private final BigDecimal price;
        private final String currencyCode;

        Purchase(BaseTicketMeta meta) {
            // Gson serializes by the declared ProductIdentifier type, so fields that only a
            // subclass declares are not written. Both identifier getters return this text.
            identifier = GsonProvider.getGson().toJson(meta.getProductIdentifier(), ProductIdentifier.class);
            CartProduct parameters = meta.getParameters();
            // Without purchase parameters, origin, destination, price and currency are all null;
            // with parameters, a missing origin or destination stays null through toLocation.
            origin = parameters == null ? null : toLocation(parameters.getOriginLocation());
            destination = parameters == null ? null : toLocation(parameters.getDestinationLocation());
            price = parameters == null ? null : parameters.getPrice();
            currencyCode = parameters == null ? null : parameters.getCurrencyCode();
        }

        private static TICKeosMobileShopLocation toLocation(PlaceLocation location) {
            return location == null ? null : new MobileShopLocation(location);
        }

        @Override
        public String getTMSProductIdentifier() {
            return identifier;
        }

        /**
         * Returns the same JSON text as getTMSProductIdentifier.
         */
        @Override
        public String getTMSIdentifier() {
            return identifier;
        }

        @Override
        public TICKeosMobileShopLocation getTMSOrigin() {
            return origin;
        }

        @Override
        public TICKeosMobileShopLocation getTMSDestination() {
            return destination;
        }

        @Override
        public BigDecimal getTMSPrice() {
            return price;
        }

        @Override
        public String getTMSCurrencyCode() {
            return currencyCode;
        }
    }
}
