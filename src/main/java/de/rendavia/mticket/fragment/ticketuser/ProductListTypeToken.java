/*
 * Captures the generic type List<LayoutBlock> for Gson, whose TypeToken needs a subclass to keep
 * that type at run time.
 */
package de.rendavia.mticket.fragment.ticketuser;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.model.product.LayoutBlock;

import java.util.List;

class ProductListTypeToken extends TypeToken<List<LayoutBlock>> {}
