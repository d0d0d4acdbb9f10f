/*
 * Loads the top-seller products off the main thread. It parses the category tree JSON stored in
 * shared preferences, gathers the product identifiers under the top-seller category and resolves
 * each one against the local product database. The resulting list keeps the identifier order and
 * is handed to the callback on the main thread once the background work finishes.
 */
package de.rendavia.mticket.services.widget;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeUtils;
import de.rendavia.mticket.model.product.category_tree.app_models.CategoryIdentifier;
import de.rendavia.mticket.peer.product.ProductTable;
import de.rendavia.mticket.request.product.ProductCatalog;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TopSellerAsyncTask extends AsyncTask<Void, Void, List<Product>> {

    /**
     * Together with TOPSELLER_ID this forms the identifier of the category node whose children are
     * searched for products.
     */
    private static final String TOPSELLER_TYPE = "tickeos";
    private static final String TOPSELLER_ID = "topseller";

    /**
     * Held weakly so a pending task does not keep the context alive; each get() may return null
     * once the context has been collected.
     */
    private WeakReference<Context> applicationContext;
    private TopSellerCallback topSellerCallback;

    TopSellerAsyncTask(TopSellerCallback topSellerCallback, Context applicationContext) {
        this.topSellerCallback = topSellerCallback;
        this.applicationContext = new WeakReference<>(applicationContext);
    }

    private List<ProductIdentifier> getServerTopSellerProductIdentifier() {
        String productCategories = SharedPrefs.getString(applicationContext.get(), MobileShopPrefKey.CATEGORIES_TREE, "");
        ProductCatalog catalog = GsonProvider.getGson().fromJson(productCategories, ProductCatalog.class);

        // When the stored JSON yields no catalog, an empty list is returned and
        // getTopSellerProducts queries nothing.
        if (catalog == null)
            return new ArrayList<>();

        // get topseller categories and collect all products
        return CategoryTreeUtils.collectProducts(CategoryTreeUtils.findCategoryChildren(catalog.getCategories(), new CategoryIdentifier(TOPSELLER_ID, TOPSELLER_TYPE)));
    }

    private List<Product> getTopSellerProducts() {
        List<ProductIdentifier> productIdentifiers = getServerTopSellerProductIdentifier();
        List<Product> topSellerProducts = new ArrayList<>();

        ProductTable productTable = new ProductTable(DatabaseProvider.getInstance(applicationContext.get()));

        // find product in database
        for (ProductIdentifier productIdentifier : productIdentifiers) {
            Product product = productTable.findByIdentifier(productIdentifier);
            // Identifiers named in the tree but absent from the database are skipped, so the
            // result can be shorter than the identifier list; for example, five identifiers with
            // two unknown give three products.
            if (product == null)
                continue;
            topSellerProducts.add(product);
        }

        return topSellerProducts;
    }


    @Override
    protected List<Product> doInBackground(Void... voids) {
        return getTopSellerProducts();
    }

    @Override
    protected void onPostExecute(List<Product> products) {
        super.onPostExecute(products);
        // Runs on the main thread; products is never null here, since getTopSellerProducts always
        // returns its own list, though that list may be empty.
        topSellerCallback.onTopSellerLoaded(products);
    }

}
