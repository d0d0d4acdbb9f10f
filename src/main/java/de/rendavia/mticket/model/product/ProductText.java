package de.rendavia.mticket.model.product;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.view.viewtypes.content.ChoiceItem;

import app.galtador.ui.R;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * ProductText is used to give away all the text elements of a product field by field.
 */
public final class ProductText {

    /**
     * Field names left out of every summary built through the three-argument overload.
     */
    private static List<String> excludedKeys = new ArrayList<>();

    static {
        excludedKeys.add("season_ticket_name");
        excludedKeys.add("personalization_switch");
    }

    /**
     * same as buildSummary(Context, CartProduct, List&lt;Product&gt;, List&lt;String&gt;)
     * but with an already setup list of excludeKeys.
     * @param context used for some strings that have to be included
     * @param cartProduct the cartProduct to take the data from for the Summary
     * @param products a list of loaded Products (needed if a product includes another product)
     * @return String with Content from the cartProduct.
     * @see ProductText#buildSummary(Context, CartProduct, List, List)
     */
    public static String buildSummary(final Context context, final CartProduct cartProduct, final List<Product> products) {
        return buildSummary(context, cartProduct, products, excludedKeys);
    }

    /**
     * Turns a stored value into display text: the label of a matching choice, a reformatted date,
     * or the value unchanged when neither applies.
     */
    private static String resolveChoiceValue(ProductField field, String storedValue) {
        JsonObject params = field.getParams();
        if (params == null) {
            // Without params, only the field name can mark a value as a date.
            if (field.getName().equals("validation_date")) {
                return formatDate(field, storedValue);
            }

            return storedValue;
        }

        // Choices are parsed again on every call. A value with no matching key falls through to
        // the date checks below.
        if (params.has("choices")) {
            Type type = new ChoiceListTypeToken().getType();
            List<ChoiceItem> choices = GsonProvider.getGson().fromJson(params.get("choices"), type);
            for (ChoiceItem choiceItem : choices) {
                if (choiceItem.getKey().equals(storedValue)) {
                    return choiceItem.getLabel();
                }
            }
        }

        // The date checks come after the choice lookup, so a matching choice label wins over date
        // formatting.
        if (params.has("type") && params.get("type").getAsString().equals("date")) {
            return formatDate(field, storedValue);
        }

        if (field.getName().equals("validation_date")) {
            return formatDate(field, storedValue);
        }

        return storedValue;
    }

    /**
     * Returns a String with Content from the cartProduct.
     * Includes referenced products, if productIdentifier fit to a product in products list.
     * Labels are followed by ': '.
     * @param context used for some strings that have to be included
     * @param cartProduct the cartProduct to take the data from for the Summary
     * @param products a list of loaded Products (needed if a product includes another product)
     * @param keyExcludeList keys that would normaly be included, but will be excluded
     * @return String with Content from the cartProduct.
     */
    public static String buildSummary(final Context context, final CartProduct cartProduct, final List<Product> products, final List<String> keyExcludeList) {
        StringBuilder sb = new StringBuilder();
        // The cart product is turned into a JSON tree so that readValue can look up each field by
        // section name and field name.
        JsonObject productJson = GsonProvider.getGson().toJsonTree(cartProduct).getAsJsonObject();

        Product product = null;
        ProductIdentifier cartProductIdentifier = cartProduct.getProductIdentifier();
        // Products are matched by identifier equality (type and service). Null entries are skipped
        // and the first match wins.
        if (products != null) {
            for (Product productItem : products) {
                if (productItem != null && productItem.getProductIdentifier().equals(cartProductIdentifier)) {
                    product = productItem;
                    break;
                }
            }
        }

        // No matching product loaded: only the generic unknown-product text can be shown.
        if (product == null) {
            return context.getString(R.string.tickeos_unknown_product) + "\n";
        }

        sb.append(product.getHeader()).append("\n");

        // Any failure while walking the sections is logged, and the text built so far is returned,
        // so the summary can be partial.
        try {
            for (LayoutBlock layoutBlock : product.getSections()) {
                for (ProductField productField : layoutBlock.getFields()) {
                    boolean isExcluded = false;
                    if(keyExcludeList != null) {
                        for (String excludeKey:keyExcludeList) {
                            if(excludeKey.equals(productField.getName())) {
                                isExcluded = true;
                                break;
                            }
                        }
                    }
                    if (!isExcluded) {
                        String fieldValue = readValue(productField, productJson);
                        if (fieldValue != null) {
                            // A product reference holds a nested cart product as JSON. It is
                            // summarised recursively with the same products and exclusion list.
                            if (productField.isProductReference()) {
                                CartProduct cartPrice2 = GsonProvider.getGson()
                                    .fromJson(fieldValue, CartProduct.class);
                                String sinnerTextContent = buildSummary(context, cartPrice2, products, keyExcludeList);
                                // The nested summary already ends with a newline, so no separator
                                // is added after it.
                                if (!sinnerTextContent.isEmpty()) {
                                    sb.append(productField.getLabel()).append(": ");
                                    sb.append(sinnerTextContent);
                                }
                            } else {
                                sb.append(productField.getLabel()).append(": ");
                                sb.append(fieldValue).append("\n");
                            }
                        }
                    }
                }
            }
        } catch(Exception e){
            LogCat.stackTrace("l", e);
        }

        return sb.toString();
    }

    /**
     * Reads content[section][field]. Returns null when the section or field is missing or the
     * value is JSON null. Primitives and primitive array items go through resolveChoiceValue, and
     * objects come back as raw JSON text.
     */
    private static String readValue(ProductField productField, JsonObject content) {
        String sectionName = productField.getSectionName();
        String fieldName = productField.getName();
        if(!content.has(sectionName) || !content.getAsJsonObject(sectionName).has(fieldName)){
            LogCat.v("l", "getValueFromJson not found name=" + fieldName);
            return null;
        }

        JsonElement jsonElement = content.getAsJsonObject(sectionName).get(fieldName);
        if(jsonElement.isJsonPrimitive()){
            String storedValue = jsonElement.getAsString();
            return resolveChoiceValue(productField, storedValue);
        } else if(jsonElement.isJsonObject()){
            return jsonElement.toString();
        } else if(jsonElement.isJsonArray()){
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            StringBuilder sb = new StringBuilder();

            // Items are joined with ", ", and non-primitive items are dropped. For example, ["a",
            // {}, "b"] gives "a, b".
            for (int k = 0; k < jsonArray.size(); k++) {
                JsonElement arrayElement = jsonArray.get(k);
                if (arrayElement.isJsonPrimitive()) {
                    sb.append(resolveChoiceValue(productField, arrayElement.getAsString()));
                    if (k < jsonArray.size() - 1) {
                        sb.append(", ");
                    }
                }
            }

            return sb.toString();
        } else{
            LogCat.v("l", "getValueFromJson skipped for JsonElement with name=" + fieldName);
        }

        return null;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and rewrites it as "dd.MM.yyyy HH:mm:ss", or as "dd.MM.yyyy"
     * when ticket_role is customer_birthday. Input that cannot be parsed is returned unchanged.
     */
    private static String formatDate(ProductField field, String storedValue) {
        try {
            // This parses with the input pattern first. The same variable is then reused for the
            // output pattern.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
            Date date = sdf.parse(storedValue);

            if (field.getParams() != null && field.getParams().getAsJsonObject().has("ticket_role")) {
                JsonObject params = field.getParams().getAsJsonObject();
                String ticketRole = params.get("ticket_role").getAsString();
                if (ticketRole.equals("customer_birthday")) {
                    sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
                } else {
                    sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMANY);
                }
            } else {
                sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMANY);
            }

            if (date != null) {
                return sdf.format(date);
            }
        } catch (ParseException e) {
            LogCat.stackTrace("l", e);
        }

        return storedValue;
    }
}
