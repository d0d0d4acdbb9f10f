/*
 * Turns each JSON item of an option file into the option item class named by its "type", then
 * prepares it for display. getItemClass maps the type to a class; deserialize reads the object
 * with a plain Gson, then gives the item the context and the fragment before resolving its text.
 * Items it cannot read come back as null, and OptionGroup.getItems later drops them.
 */
package de.rendavia.mticket.options;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.options.items.BackendOptionItem;
import de.rendavia.mticket.options.items.BaseOptionItem;
import de.rendavia.mticket.options.items.BrowserOptionItem;
import de.rendavia.mticket.options.items.CustomerCreditOptionItem;
import de.rendavia.mticket.options.items.FingerprintOptionItem;
import de.rendavia.mticket.options.items.GeolocationOptionItem;
import de.rendavia.mticket.options.items.LoginOptionItem;
import de.rendavia.mticket.options.items.PaymentOptionItem;
import de.rendavia.mticket.options.items.PrefillCustomerDataAtUnregisteredPurchaseOptionItem;
import de.rendavia.mticket.options.items.TConnectOptionItem;
import de.rendavia.mticket.options.items.WebViewOptionItem;

import java.lang.reflect.Type;

/**
 * Builds an option item of the class its "type" names, and gives it the context and the fragment
 * and resolves its text and info. An item of an unknown type is read as null.
 */
public class BaseOptionItemDeserializer implements JsonDeserializer<BaseOptionItem> {

    private static final String TAG = "BaseOptionItemDeserializer";

    private final Context mContext;
    private final BaseOptionFragment mFragment;
    /**
     * A plain Gson with no adapters, used to fill the concrete item class by reflection.
     */
    private final Gson mGson = new Gson();

    public BaseOptionItemDeserializer(Context context, BaseOptionFragment fragment) {
        this.mContext = context;
        this.mFragment = fragment;
    }

    /**
     * @return the item class for the type of an option file, or null for an unknown type
     */
    static Class<? extends BaseOptionItem> getItemClass(String type) {
        // A null type, which comes from a missing or JSON null "type", ends up as null here just
        // like an unknown one.
        if (type == null) {
            return null;
        }
        switch (type) {
            case "login":
                return LoginOptionItem.class;
            case "backend":
                return BackendOptionItem.class;
            case "payment":
                return PaymentOptionItem.class;
            case "tconnect":
                return TConnectOptionItem.class;
            case "customer_credit":
                return CustomerCreditOptionItem.class;
            case "fingerprint":
                return FingerprintOptionItem.class;
            case "geolocation":
                return GeolocationOptionItem.class;
            case "prefill_customer_data":
                return PrefillCustomerDataAtUnregisteredPurchaseOptionItem.class;
            case "webview":
                return WebViewOptionItem.class;
            case "browser":
                return BrowserOptionItem.class;
            default:
                return null;
        }
    }

    @Override
    public BaseOptionItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // An array, a primitive or a JSON null item gives null without being logged.
        if (!json.isJsonObject()) {
            return null;
        }
        JsonObject object = json.getAsJsonObject();
        // Example: {"type":"webview"} gives "webview" and so WebViewOptionItem, while
        // {"type":null} or no type gives null and is logged as "unknown option type: null".
        String type = object.has("type") && !object.get("type").isJsonNull() ? object.get("type").getAsString() : null;
        Class<? extends BaseOptionItem> itemClass = getItemClass(type);
        if (itemClass == null) {
            LogCat.e(TAG, "unknown option type: " + type);
            return null;
        }
        // The item is read from the whole object, "type" included, as the chosen subclass.
        BaseOptionItem item = mGson.fromJson(object, itemClass);
        item.setContext(mContext);
        item.setOptionFragment(mFragment);
        // getResources is called on the context given at construction, so that context must not be
        // null. The context and the fragment are set before the text is resolved.
        item.resolveTextAndInfo(mContext.getResources());
        return item;
    }
}
