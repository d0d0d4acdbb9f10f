/*
 * Keeps optional ticket services in a name-keyed map inside one shared instance; screens look a
 * service up by name and offer it only when one is found.
 */
package app.galtador.ui;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * The services of the nationwide season ticket that a build of the app may bring (such as the
 * display of the ticket's barcode), by name. A service that is not registered is not offered.
 */
public final class DeutschlandTicketService {

    /** The service that shows the ticket's barcode. */
    public static final String BARCODE_DISPLAY = "barcode_display";

    /**
     * A service, opened from the app's screens.
     */
    public interface Service {
        void open(Activity activity);
    }

    private static final DeutschlandTicketService instance = new DeutschlandTicketService();

    /**
     * Guarded by the instance's lock through the synchronized methods, so registration and lookup
     * may come from different threads.
     */
    private final Map<String, Service> services = new HashMap<>();

    private DeutschlandTicketService() {
    }

    public static DeutschlandTicketService getInstance() {
        return instance;
    }

    /**
     * @return the service, or null if none is registered under the name
     */
    public synchronized Service getService(String name) {
        return services.get(name);
    }

    public synchronized void registerService(String name, Service service) {
        // Registering under a name already in use replaces the earlier service.
        services.put(name, service);
    }
}
