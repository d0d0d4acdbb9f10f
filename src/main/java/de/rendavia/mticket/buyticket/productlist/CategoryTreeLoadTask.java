/*
 * Loads the product category tree off the main thread. onPreExecute tells the listener a sync has
 * started. doInBackground reads the catalog JSON kept in shared preferences, parses it with Gson,
 * attaches database products to the category nodes and filters the tree by the current time.
 * onPostExecute hands the resulting list to the listener unless the task was cancelled. A missing
 * stored catalog yields an empty list rather than an error.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.category_tree.CategoryNode;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeUtils;
import de.rendavia.mticket.peer.product.ProductTable;
import de.rendavia.mticket.request.product.ProductCatalog;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryTreeLoadTask extends AsyncTask {
    private ProductListCallback listener;
    private WeakReference<Context> contextRef;

    public CategoryTreeLoadTask(ProductListCallback listener, Context context) {
        this.listener = listener;
        this.contextRef = new WeakReference(context);
    }

    protected void onPostExecute(Object o) {
        List<CategoryNode> categoryTree = (List) o;
        if (!isCancelled()) {
            // A null result is swapped for an empty list, so on this path the listener is always
            // given a list.
            if (categoryTree == null) {
                this.listener.onProductsLoaded(Collections.emptyList());
                return;
            }
            this.listener.onProductsLoaded(categoryTree);
        }
    }

    protected void onPreExecute() {
        this.listener.onSyncStarted();
    }

    protected Object doInBackground(Object[] voids) {
        if (isCancelled()) {
            return new ArrayList();
        }
        String categoriesTree = SharedPrefs.getString((Context) this.contextRef.get(), MobileShopPrefKey.CATEGORIES_TREE, "");
        // The default passed to getString above is also the empty string, so a catalog that was
        // never saved and one saved as empty both end here with no rows.
        if (categoriesTree.equals("")) {
            return new ArrayList();
        }
        List<CategoryNode> categories = ((ProductCatalog) GsonProvider.getGson().fromJson(categoriesTree, ProductCatalog.class)).getCategories();
        // Collects the product identifiers referenced in the tree, fetches them through
        // ProductTable.findAllByIdentifiers, attaches the found products to their nodes, and then
        // filters the tree against Clock.now().
        return CategoryTreeUtils.filterByTime(CategoryTreeUtils.attachProducts(categories, new ProductTable(DatabaseProvider.getInstance((Context) this.contextRef.get())).findAllByIdentifiers(CategoryTreeUtils.collectProducts(categories))), Clock.now());
    }
}
