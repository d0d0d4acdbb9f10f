/*
 * Each Robolectric test gets a fresh instance of this class. Its onCreate restarts both stub
 * servers, clears the static state that host and library singletons kept from the previous test,
 * and stores the manifest URL before handing over to EosApplication. content() and backend() give
 * tests the servers that are running.
 */
package de.allavan.uptrade.android.testing;

import android.content.Context;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Set;

import app.galtador.stub.content.StubContentServer;
import org.robolectric.util.ReflectionHelpers;

import app.galtador.ui.AppInfo;
import app.galtador.ui.AppSettings;
import app.galtador.ui.ImageLoader;
import de.allavan.uptrade.android.core.EosApplication;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.testing.TestBackend;
import de.rendavia.stub.backend.StubBackendServer;

/**
 * TEST SUPPORT: the app's own Application, started behind the licence. Before EosApplication's
 * onCreate runs, it starts the stub ticket backend (TestBackend hands its configuration to
 * BackendRegistry) and the stub content server, and points the content manager at the latter
 * through the manifest-URL setting. Use it with @Config(application = TestApplication.class).
 */
public class TestApplication extends EosApplication {

    /**
     * The servers are static so they outlive each application instance; the previous content
     * server is stopped on the next onCreate.
     */
    private static StubContentServer content;
    private static StubBackendServer backend;

    @Override
    public void onCreate() {
        try {
            // content is null on the first test; only the content server is stopped here before a
            // new one starts.
            if (content != null) {
                content.stop();
            }
            backend = TestBackend.start(this);
            content = StubContentServer.start();
        } catch (IOException e) {
            // onCreate cannot throw a checked exception, so a failed server start is rethrown
            // unchecked and the test ends at startup.
            throw new IllegalStateException(e);
        }
        // each test is a new process: the session must not keep the last test's login in its cache
        for (String name : new String[]{"currentAuthType", "username", "password", "loginEntries",
                "confirmedPurchase", "tconnectUsername", "accessToken"}) {
            try {
                Field field = MobileShopSession.class.getDeclaredField(name);
                field.setAccessible(true);
                // Setting a field with a null target works only for static fields; a field that is
                // missing or renamed stops the start with an IllegalStateException.
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // nor the host's settings, which would still read and write the last test's preferences
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        // nor the ticket-sync listeners of the last test's screens, which never stopped
        ((Set<?>) ReflectionHelpers.getStaticField(TickeosLibraryInternal.class, "ticketSyncListeners")).clear();
        // commit writes synchronously, so the URL is stored before super.onCreate reads the
        // preferences.
        getSharedPreferences(AppInfo.getPreferencesName(), Context.MODE_PRIVATE).edit()
                .putString(ImageLoader.MANIFEST_URL_KEY, content.getManifestUrl()).commit();
        // Runs last, so that the servers, the cleared state and the manifest URL are all in place
        // when the app starts.
        super.onCreate();
    }

    public static StubContentServer content() {
        return content;
    }

    public static StubBackendServer backend() {
        return backend;
    }
}
