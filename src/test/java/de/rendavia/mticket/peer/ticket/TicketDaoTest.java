/*
 * A Robolectric test stores three tickets with TicketStorageHelper and checks how they split
 * between LoadUnexpiredTicketsTask and TicketDao.getExpiredTickets. Each ticket is built from meta
 * JSON holding purchase time, validity begin and validity end relative to Clock.now. The test
 * backend is started and the library initialised before storing, and tearDown stops the backend
 * again.
 */
package de.rendavia.mticket.peer.ticket;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import de.rendavia.mticket.buyticket.dashboard.LoadUnexpiredTicketsTask;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.testing.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TicketDaoTest {

    /**
     * One hour in milliseconds, the unit of the times taken from Clock.now.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** Stored tickets (TicketStorageHelper) reach the dashboard's valid list until their validity ends. */
    @Test
    public void expiredTicketsLeaveTheValidList() throws Exception {
        TestBackend.start(context);
        TickeosLibraryInternal.init(context);
        long now = Clock.now();
        Map<String, Ticket> tickets = new LinkedHashMap<>();
        // P-1 ended an hour ago, P-2 is running and ends in an hour, and P-3 begins in an hour.
        // Only P-1 is expired, so a ticket whose validity has not begun yet still counts as valid.
        tickets.put("P-1", ticket(now - 3 * HOUR, now - 2 * HOUR, now - HOUR));
        tickets.put("P-2", ticket(now - 2 * HOUR, now - HOUR, now + HOUR));
        tickets.put("P-3", ticket(now - HOUR, now + HOUR, now + 2 * HOUR));
        TicketStorageHelper.storeTickets(context, tickets);

        // P-3 comes before P-2: it was bought later and both begins and ends later, so it is first
        // under any of these orders. The callback is an empty lambda because the list is read
        // through get() instead.
        assertEquals("[P-3, P-2]", ids(new LoadUnexpiredTicketsTask(list -> { }, context).execute().get()));
        assertEquals("[P-1]", ids(new TicketDao(DatabaseProvider.getInstance(context)).getExpiredTickets()));
    }

    /**
     * The meta object is built as text and then serialised by toJson into a quoted, escaped JSON
     * string. That string becomes the value of meta, so the Ticket is parsed with its meta held as
     * a string, not as a nested object.
     */
    private static Ticket ticket(long purchased, long begin, long end) {
        String meta = "{\"purchase_datetime\":" + purchased + ",\"validity_begin\":" + begin + ",\"validity_end\":" + end + "}";
        return GsonProvider.getGson().fromJson("{\"meta\":" + GsonProvider.getGson().toJson(meta) + "}", Ticket.class);
    }

    /**
     * Purchase ids in result order, rendered as List.toString.
     */
    private static String ids(List<BaseTicketMeta> metas) {
        List<String> ids = new ArrayList<>();
        for (BaseTicketMeta meta : metas) {
            ids.add(meta.getPurchaseId());
        }
        return ids.toString();
    }
}
