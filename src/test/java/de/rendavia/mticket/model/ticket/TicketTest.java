/*
 * Robolectric test that a ticket from the ticket list answer is read by the shared Gson. The
 * nested meta and template JSON text becomes typed objects, and the template's header rows turn
 * into column subclasses chosen by their type value. It also checks that a header without a global
 * layout is read as TicketStateId.
 */
package de.rendavia.mticket.model.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rendavia.mticket.common.GsonProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TicketTest {

    /** A ticket of the ticket list answer: meta and template travel as JSON text inside it. */
    @Test
    public void ticketReadsItsMetaAndItsHeaderColumns() {
        // The template has one global header row with three columns whose weights add up to 100:
        // text 60, color 20 and animation 20. The quotes are swapped before parsing.
        String template = "{'ticket':{'type':'aztec','pages':['<p>{css}</p>'],'header':{'state_id':0,'global':{'rows':[{'height':40,"
                + "'columns':[{'type':'text','weight':60,'text':'Einzelfahrt'},{'type':'color','weight':20},"
                + "{'type':'animation','weight':20,'animation':{'type':'circular','round_duration':2}}]}]}}}}";
        JsonObject json = new JsonObject();
        json.addProperty("ticket_id", "T-1");
        json.addProperty("purchase_id", "P-1");
        // meta and template are added as string properties, so the Ticket model has to parse the
        // nested JSON text itself. The validity end must come back as a long.
        json.addProperty("meta", "{\"purchase_id\":\"P-1\",\"validity_end\":1797328800000}");
        // Parsing and calling toString turn the quote-swapped template into compact JSON text.
        json.addProperty("template", JsonParser.parseString(template.replace('\'', '"')).toString());

        Ticket ticket = GsonProvider.getGson().fromJson(json, Ticket.class);
        assertEquals(1797328800000L, ticket.getTicketMeta().getValidityEnd());
        TicketData data = ticket.getTicketData();
        // the template takes the ticket's purchase id
        assertEquals("P-1", data.getPurchaseId());

        // The cast holds because a header with a global layout is read as TicketHeader2.
        TicketHeader2 header = (TicketHeader2) data.getTicket().getHeader();
        TicketHeaderLayout.Row row = header.getGlobalHeader().getRows().get(0);
        assertEquals(40, row.getHeight());
        List<TicketHeaderColumn> columns = row.getColumns();
        assertEquals("Einzelfahrt", ((TicketHeaderTextContent) columns.get(0)).getText());
        // The column's type value picks the subclass: text becomes TicketHeaderTextContent, color
        // becomes ColoredTicketState, and animation becomes TicketHeaderAnimatedContent with
        // circular parameters.
        assertTrue(columns.get(1) instanceof ColoredTicketState);
        assertEquals(20, columns.get(2).getWeight());
        assertTrue(((TicketHeaderAnimatedContent) columns.get(2)).getAnimation() instanceof TicketHeaderAnimationParamsCircular);

        // a header without a global layout has the five fixed areas
        assertTrue(GsonProvider.getGson().fromJson("{\"state_id\":3,\"height\":50}", TicketHeader.class) instanceof TicketStateId);
    }
}
