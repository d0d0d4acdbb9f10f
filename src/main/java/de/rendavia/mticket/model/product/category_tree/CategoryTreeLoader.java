/*
 * Reads the stored category-tree JSON from shared preferences on a background thread, parses it
 * into a CategoryNode list via Gson, and hands the result to a listener on the UI thread. A
 * cancelled task skips the callback, and a missing stored tree yields an empty list.
 */
package de.rendavia.mticket.model.product.category_tree;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.request.product.ProductCatalog;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryTreeLoader extends AsyncTask {

    private CategoryTreeListener categoryTreeCallback;
    /**
     * Held weakly so the running task does not keep the context reachable.
     */
    private WeakReference<Context> applicationContext;

    public CategoryTreeLoader(CategoryTreeListener categoryTreeCallback, Context context) {
        this.categoryTreeCallback = categoryTreeCallback;
        this.applicationContext = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Object doInBackground(Object[] params) {
        List<CategoryNode> categories;
        // The early cancel check skips both the preference read and the parsing.
        if (isCancelled()) {
            categories = new ArrayList<>();
            return categories;
        }

        String treeJson = SharedPrefs.getString(this.applicationContext.get(), MobileShopPrefKey.CATEGORIES_TREE, "");
        // The empty default means no tree was stored, so the result is an empty list instead of a
        // parse.
        if (treeJson.equals("")) {
            categories = new ArrayList<>();
        } else {
            ProductCatalog productCatalog = GsonProvider.getGson().fromJson(treeJson, ProductCatalog.class);
            categories = productCatalog.getCategories();
        }

        return categories;
    }

    @Override
    protected void onPostExecute(Object result) {
        List<CategoryNode> categories = (List<CategoryNode>) result;

        if (!isCancelled()) {
            // A parsed catalog may carry null categories; in that case the listener receives an
            // empty list instead of null.
            if (categories == null) {
                categoryTreeCallback.onCategoriesLoaded(Collections.<CategoryNode>emptyList());
            } else {
                categoryTreeCallback.onCategoriesLoaded(categories);
            }
        }
    }
}
