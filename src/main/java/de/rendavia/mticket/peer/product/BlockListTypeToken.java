package de.rendavia.mticket.peer.product;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.model.product.LayoutBlock;

import java.util.ArrayList;

/**
 * Captures the generic block list type so that Gson can parse it at runtime.
 */
class BlockListTypeToken extends TypeToken<ArrayList<LayoutBlock>> {
}
