package de.rendavia.mticket.request.ticket;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.model.ticket.Ticket;

import java.util.HashMap;

/**
 * The map type for {@link TicketsByShopRequest} response.
 * <p>
 * The response type of the {@link TicketsByShopRequest} is a map containing an additional tickets
 * object with all tickets as a map itself.
 * </p>
 */
class TicketMapTypeToken extends TypeToken<HashMap<String, HashMap<String, Ticket>>>
{
}
