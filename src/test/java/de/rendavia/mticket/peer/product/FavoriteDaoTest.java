/*
 * A Robolectric test inserts favourites through FavoriteDao, reorders them with
 * ProductListUpdateTask and reads them back with getAll. A backend is installed first, and getAll
 * lists only the favourites of that backend key, so the one stored under another key never
 * appears. tearDown stops the test backend so the installation does not carry over to other tests.
 */
package de.rendavia.mticket.peer.product;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import de.rendavia.mticket.buyticket.productlist.ProductListUpdateTask;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.testing.TestBackend;
import de.rendavia.stub.backend.StubBackendConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FavoriteDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** The favourites list keeps the order the user gives it (FavoriteListFragment's reorder task). */
    @Test
    public void favouritesKeepTheirOrderPerBackend() throws Exception {
        // Installing this backend makes StubBackendConfig.BACKEND_ID the active key whose
        // favourites getAll returns.
        TestBackend.install(context, StubBackendConfig.createBackend("http://127.0.0.1:9"));
        FavoriteDao dao = new FavoriteDao(DatabaseProvider.getInstance(context));
        for (String name : Arrays.asList("single", "day", "month")) {
            dao.insert(favorite(name, StubBackendConfig.BACKEND_ID));
        }
        // This one is inserted but missing from the expected list, which shows that getAll filters
        // by the active backend key.
        dao.insert(favorite("elsewhere", "other-backend"));
        assertEquals("[single, day, month]", names(dao.getAll()));

        ArrayList<FavoriteItem> order = dao.getAll();
        // remove(2) takes month out of [single, day, month], and add(0, …) puts it first, giving
        // [month, single, day].
        order.add(0, order.remove(2));
        // The task persists the order of the list it is given. get() waits for it, so the
        // following read sees the new order. The list is wrapped in an array to match execute's
        // varargs of lists.
        new ProductListUpdateTask(context).execute(new ArrayList[]{order}).get();
        assertEquals("[month, single, day]", names(dao.getAll()));

        // a new favourite goes to the end
        dao.insert(favorite("shuttle", StubBackendConfig.BACKEND_ID));
        assertEquals("[month, single, day, shuttle]", names(dao.getAll()));
    }

    /**
     * The name and the identifier's ref are the same string, so the names read back identify which
     * items were inserted. The ref is concatenated into the JSON unescaped, so it must not contain
     * quotes.
     */
    private static FavoriteItem favorite(String ref, String backendKey) {
        FavoriteItem item = new FavoriteItem();
        item.setName(ref);
        item.setBackendKey(backendKey);
        item.setProductIdentifier(GsonProvider.getGson().fromJson(
                "{\"type\":\"tickeos\",\"service\":\"stub\",\"ref\":\"" + ref + "\"}", ProductIdentifier.class));
        return item;
    }

    /**
     * Renders the names in list order as List.toString, for example "[single, day, month]", so any
     * change of order fails the comparison.
     */
    private static String names(List<FavoriteItem> items) {
        List<String> names = new ArrayList<>();
        for (FavoriteItem item : items) {
            names.add(item.getName());
        }
        return names.toString();
    }
}
