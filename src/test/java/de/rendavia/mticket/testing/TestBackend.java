/*
 * Runs one stub backend server at a time and writes a single-backend setup straight into
 * BackendRegistry's private static fields through reflection. start stops anything left over,
 * starts a fresh server, builds a backend from its base URL and passes it to install. install
 * replaces the backend map, default id, loaded flag and active backend, and with a context it also
 * selects the backend. stop closes the server and resets the same four fields to their empty
 * values, so tests must pair start with stop.
 */
package de.rendavia.mticket.testing;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.stub.backend.StubBackendConfig;
import de.rendavia.stub.backend.StubBackendServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;

/**
 * TEST SUPPORT: puts the tests behind the licence. The licence (raw parsed_licenses) is not part
 * of this project and AesCrypto refuses to decode it, so a test starts the stub backend on a free
 * loopback port and hands BackendRegistry the stub's backend configuration (test data) by setting
 * its private static fields; selectActiveBackend then picks it as the app would pick a licensed
 * one. Only test code does this. Call {@link #start} before the code under test (or an
 * Application's onCreate) asks for the backend, and {@link #stop} after the test.
 */
public final class TestBackend {

    /**
     * The only running stub. Because it is static, start and stop replace or clear it, so at most
     * one server is open per class loader.
     */
    private static StubBackendServer server;

    private TestBackend() {
    }

    /**
     * Starts a stub backend and hands its configuration to the registry, where the app's own start
     * (an Application subclass calling this before super.onCreate()) selects it.
     */
    public static StubBackendServer start() throws IOException {
        return start(null);
    }

    /**
     * As {@link #start()}, and with a context also selects it, for tests that don't run the app's
     * start.
     */
    public static StubBackendServer start(Context context) throws IOException {
        // Stopping first closes any server left by an earlier start and empties the registry
        // before the new backend goes in.
        stop();
        server = StubBackendServer.start();
        install(context, StubBackendConfig.createBackend(server.getBaseUrl()));
        return server;
    }

    /**
     * Hands the registry one backend, as if the licence had named it as the default; with a context
     * it is selected at once (BackendRegistry.selectActiveBackend, which also inits the network
     * client).
     */
    public static void install(Context context, Backend backend) {
        LinkedHashMap<String, Backend> backends = new LinkedHashMap<>();
        // The registry sees exactly one backend, keyed by its own id, and the same id is made the
        // default below.
        backends.put(backend.getId(), backend);
        set("backends", backends);
        set("defaultBackendId", backend.getId());
        set("loaded", true);
        // a backend chosen by an earlier test in this class loader must not stay active
        set("activeBackend", null);
        if (context != null) {
            BackendRegistry.selectActiveBackend(context);
        }
    }

    /** Stops the stub and leaves the registry as it was before the licence was read. */
    public static void stop() {
        // With no server running, only the registry fields are reset, so stop can be called more
        // than once.
        if (server != null) {
            server.stop();
            server = null;
        }
        set("backends", new LinkedHashMap<String, Backend>());
        set("defaultBackendId", null);
        set("activeBackend", null);
        set("loaded", false);
    }

    /**
     * Writes a static field of BackendRegistry by name. A renamed or missing field fails at once
     * with an IllegalStateException whose message names that field.
     */
    private static void set(String name, Object value) {
        try {
            Field field = BackendRegistry.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("BackendRegistry." + name, e);
        }
    }
}
