/*
 * Captures ArrayList<TemplateWeek> as a runtime type so Gson can parse the decrypted week color
 * list in refreshContent.
 */
package de.rendavia.mticket.ticket;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.model.ticket.TemplateWeek;

import java.util.ArrayList;

class TicketListTypeToken extends TypeToken<ArrayList<TemplateWeek>> {

    TicketListTypeToken(final TickeosTicketActivity activity) {
        super();
    }
}
