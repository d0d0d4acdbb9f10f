/*
 * Captures the generic type ArrayList<ActionEntry> so Gson can rebuild action lists.
 */
package de.rendavia.mticket.peer.manifest;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.model.manifest.ActionEntry;

import java.util.ArrayList;

class MessageListTypeToken extends TypeToken<ArrayList<ActionEntry>> {
}
