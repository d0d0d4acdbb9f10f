/*
 * Runs EosApplication's onCreate on a plain Application that lacks the licence setup
 * TestApplication performs, and checks that the start fails with MissingLicenseException thrown
 * from TickeosHelper.initialize or something it calls. Only the content server is started, and the
 * manifest URL is stored beforehand, as TestApplication does. The content manager's background
 * start is allowed to finish before the server stops.
 */
package de.allavan.uptrade.android.core;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

import app.galtador.stub.content.StubContentServer;
import app.galtador.ui.AppInfo;
import app.galtador.ui.ImageLoader;
import de.allavan.uptrade.android.galtador.mobileshop.TickeosHelper;
import de.allavan.uptrade.android.testing.HostApp;
import de.rendavia.mticket.MissingLicenseException;
import de.rendavia.mticket.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EosApplicationLicenceTest {

    /** Without licence data the app's start ends in TickeosHelper.initialize, as the code ends it. */
    @Test
    public void withoutLicenceTheStartEndsAtTheTicketLibrary() throws Exception {
        // Stops any stub ticket backend left running, so the app starts without one.
        TestBackend.stop();
        StubContentServer content = StubContentServer.start();
        Application base = RuntimeEnvironment.getApplication();
        // Must be stored before onCreate so the content manager starts against the stub server.
        base.getSharedPreferences(AppInfo.getPreferencesName(), Context.MODE_PRIVATE).edit()
                .putString(ImageLoader.MANIFEST_URL_KEY, content.getManifestUrl()).commit();
        EosApplication app = new EosApplication();
        // attachBaseContext is protected in ContextWrapper, so it is called by reflection; without
        // a base context the app's context calls would fail.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ClassParameter.from(Context.class, base));

        MissingLicenseException e = assertThrows(MissingLicenseException.class, app::onCreate);
        // Any frame on the stack may match, so the exception passes when it comes from initialize
        // itself or from a method below it.
        assertTrue(Arrays.stream(e.getStackTrace()).anyMatch(frame ->
                frame.getClassName().equals(TickeosHelper.class.getName()) && frame.getMethodName().equals("initialize")));

        // the content manager's start goes on in the background; let it end before the server does
        boolean[] loaded = {false};
        // A one-element array is used because a lambda can only capture effectively final locals;
        // the result of waitFor is ignored and the server stops either way.
        ImageLoader.getInstance().whenReady(() -> loaded[0] = true);
        HostApp.waitFor(() -> loaded[0]);
        content.stop();
    }
}
