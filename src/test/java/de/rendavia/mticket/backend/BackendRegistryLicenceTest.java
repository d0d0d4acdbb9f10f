/*
 * Checks that BackendRegistry refuses to start when no test backend is installed. It runs under
 * the plain Application rather than TestApplication and calls TestBackend.stop first, so no
 * backend handed in by another test is in place. Each registry call is then expected to throw.
 */
package de.rendavia.mticket.backend;

import static org.junit.Assert.assertThrows;

import android.content.Context;

import de.rendavia.mticket.MissingLicenseException;
import de.rendavia.mticket.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackendRegistryLicenceTest {

    /** Without a backend handed in by a test, the library's start ends at the licence. */
    @Test
    public void withoutLicenceNoBackendIsChosen() {
        TestBackend.stop();
        Context context = RuntimeEnvironment.getApplication();

        assertThrows(MissingLicenseException.class, () -> BackendRegistry.selectActiveBackend(context));
        // nothing was loaded, so the next start reads the licence again and is refused again
        assertThrows(MissingLicenseException.class, () -> BackendRegistry.hasBackend(context, "sbs-live"));
        // With no backend selected, asking for the active one fails with IllegalStateException
        // rather than a licence error.
        assertThrows(IllegalStateException.class, BackendRegistry::getActiveBackend);
    }
}
