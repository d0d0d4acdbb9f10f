/*
 * Holds one shared Gson instance, built once when the class loads, with custom adapters for the
 * app's model types. It also offers two null-tolerant helpers for reading JSON trees. Callers use
 * getGson rather than building their own, so every model is read and written with the same
 * adapters and settings.
 */
package de.rendavia.mticket.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rendavia.mticket.gson.adapter.CategoryNodeAdapter;
import de.rendavia.mticket.gson.adapter.CategoryTreeDeserializer;
import de.rendavia.mticket.gson.adapter.CategoryTreeSerializer;
import de.rendavia.mticket.gson.adapter.DateDeserializer;
import de.rendavia.mticket.gson.adapter.IntegerAdapter;
import de.rendavia.mticket.gson.adapter.ModelDeserializer;
import de.rendavia.mticket.gson.adapter.PaymentAppAdapter;
import de.rendavia.mticket.gson.adapter.PaymentAppDataAdapter;
import de.rendavia.mticket.gson.adapter.PriceAdapter;
import de.rendavia.mticket.gson.adapter.ProductCatalogAdapter;
import de.rendavia.mticket.gson.adapter.ProductIdentifierDeserializer;
import de.rendavia.mticket.gson.adapter.ProductIdentifierSerializer;
import de.rendavia.mticket.gson.adapter.StorageResponseAdapter;
import de.rendavia.mticket.gson.adapter.TickeosModelAdapter;
import de.rendavia.mticket.gson.adapter.TicketActionAdapter;
import de.rendavia.mticket.gson.adapter.TicketHeaderAdapter;
import de.rendavia.mticket.gson.adapter.TicketHeaderColumnAdapter;
import de.rendavia.mticket.model.ContentMap;
import de.rendavia.mticket.model.content.Content;
import de.rendavia.mticket.model.content.ContentAdapter;
import de.rendavia.mticket.model.payment.app.PaymentApp;
import de.rendavia.mticket.model.payment.app.PaymentAppData;
import de.rendavia.mticket.model.price.Price;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.category_tree.CategoryNode;
import de.rendavia.mticket.model.product.category_tree.tickeos_models.TickeosModel;
import de.rendavia.mticket.model.storage.StorageResponse;
import de.rendavia.mticket.model.ticket.TicketHeader;
import de.rendavia.mticket.model.ticket.TicketHeaderColumn;
import de.rendavia.mticket.model.ticket.action.TicketAction;
import de.rendavia.mticket.request.product.ProductCatalog;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonProvider {
    /**
     * Type of List<CategoryNode>, used as the registration key for the category tree adapters. It
     * must be initialized before gson, because static fields initialize in declaration order and
     * gson's builder reads it.
     */
    public static Type CATEGORY_LIST_TYPE = new CategoryListTypeToken().getType();
    /**
     * Dates are parsed with the pattern yyyy-MM-dd HH:mm:ss. Because the IntegerAdapter is
     * registered for Integer.class, it matches boxed Integer values, not primitive int fields.
     * ProductIdentifier and the category list type are each registered twice, under adapters named
     * for deserializing and serializing. HTML escaping is off, so characters such as < and = are
     * written as they are.
     */
    private static Gson gson = new GsonBuilder().registerTypeAdapter(ContentMap.class, new ModelDeserializer()).registerTypeAdapter(Integer.class, new IntegerAdapter()).registerTypeAdapter(Date.class, new DateDeserializer("yyyy-MM-dd HH:mm:ss")).registerTypeAdapter(Price.class, new PriceAdapter()).registerTypeAdapter(TicketHeaderColumn.class, new TicketHeaderColumnAdapter()).registerTypeAdapter(Content.class, new ContentAdapter()).registerTypeAdapter(PaymentAppData.class, new PaymentAppDataAdapter()).registerTypeAdapter(PaymentApp.class, new PaymentAppAdapter()).registerTypeAdapter(ProductIdentifier.class, new ProductIdentifierDeserializer()).registerTypeAdapter(ProductIdentifier.class, new ProductIdentifierSerializer()).registerTypeAdapter(TickeosModel.class, new TickeosModelAdapter()).registerTypeAdapter(ProductCatalog.class, new ProductCatalogAdapter()).registerTypeAdapter(CATEGORY_LIST_TYPE, new CategoryTreeDeserializer()).registerTypeAdapter(CategoryNode.class, new CategoryNodeAdapter()).registerTypeAdapter(CATEGORY_LIST_TYPE, new CategoryTreeSerializer()).registerTypeAdapter(TicketHeader.class, new TicketHeaderAdapter()).registerTypeAdapter(TicketAction.class, new TicketActionAdapter()).registerTypeAdapter(StorageResponse.class, new StorageResponseAdapter()).disableHtmlEscaping().create();

    public static Gson getGson() {
        return gson;
    }

    /**
     * True for a Java null as well as a JSON null, so one check covers a missing member and an
     * explicit null.
     */
    public static boolean isJsonNull(JsonElement element) {
        return element == null || element.isJsonNull();
    }

    /**
     * Returns null for a missing or JSON-null element. Anything else goes to getAsJsonObject,
     * which throws if the element is not an object.
     */
    public static JsonObject getAsJsonObjectOrNull(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.getAsJsonObject();
    }
}
