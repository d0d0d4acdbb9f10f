/*
 * Captures ArrayList<ChoiceItem> as a runtime Type so Gson can deserialize choice lists.
 */
package de.rendavia.mticket.model.product;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.view.viewtypes.content.ChoiceItem;

import java.util.ArrayList;

class ChoiceListTypeToken extends TypeToken<ArrayList<ChoiceItem>> {
}
