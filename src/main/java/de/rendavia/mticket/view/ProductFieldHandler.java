/*
 * Adapts the generic form field handling to one product. It keeps the product's identifier and
 * title, fills the form from product JSON with the subproducts object handled in its own pass, and
 * adds identifier and title to the JSON that applyJson builds. It also builds a readable summary.
 * The block-based constructor links zone view types in the subproducts block to the zones field
 * and registers manifest entries on manifest items before it adds the listener and calls
 * completeFilling. The list-based constructor skips that wiring.
 */
package de.rendavia.mticket.view;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ProductDescription;
import de.rendavia.mticket.model.manifest.ManifestEntry;
import de.rendavia.mticket.model.manifest.ManifestItem;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductDetails;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.peer.product.ProductTable;
import de.rendavia.mticket.view.viewtypes.FieldViewType;
import de.rendavia.mticket.view.viewtypes.ZonesViewType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class ProductFieldHandler extends FieldHandler {

    private ProductIdentifier productIdentifier;

    private String ticketMatchingName;

    /**
     * Builds from a flat field list with no blocks. productDetails must be a Product or the cast
     * throws ClassCastException. Each listener in the collection is added before completeFilling
     * runs, and a null collection adds none.
     */
    public ProductFieldHandler(final Context context,
                               final List<FormField> fields,
                               final ProductDetails productDetails,
                               final Collection<FormField.FieldListener> listeners) {

        super(context, null, fields);
        Product product = (Product) productDetails;
        this.productIdentifier = product.getProductIdentifier();
        this.ticketMatchingName = product.getTitle();
        if (listeners != null) {
            for (FormField.FieldListener listener : listeners) {
                addFieldListener(listener);
            }
        }
        completeFilling();
    }

    /**
     * Builds from field blocks. Zone binding and manifest linking run before the single listener
     * is added and before completeFilling.
     */
    public ProductFieldHandler(final Context context,
                               final List<FieldBlock> fieldBlocks,
                               final ProductDetails productDetails,
                               final FormField.FieldListener listeners) {

        super(context, fieldBlocks, null);
        ProductDetails product = (ProductDetails) productDetails;
        this.productIdentifier = product.getProductIdentifier();
        this.ticketMatchingName = product.getTitle();

        bindZonesToSubproducts();
        linkManifestItems();

        if (listeners != null) {
            addFieldListener(listeners);
        }
        completeFilling();
    }

    /**
     * Registers each manifest entry as a listener on each manifest item, so three items and two
     * entries make six registrations; an empty list on either side registers nothing.
     */
    private void linkManifestItems() {
        List<ManifestEntry> manifestEntries = getManifestLists();
        List<ManifestItem> manifestItems = getManifestFields();
        for (ManifestItem manifestItem : manifestItems) {
            for (ManifestEntry manifestEntry : manifestEntries) {
                manifestItem.addListener(manifestEntry);
            }
        }
    }

    private void bindZonesToSubproducts() {
        for (String fieldName : getFieldsForBlock("subproducts").keySet()) {
            FieldViewType viewType = getFieldsForBlock("subproducts").get(fieldName).getViewType();
            // Only the first subproducts field whose view type is a ZonesViewType is bound, and
            // only when the fields block has a zones field. That field's view type must be a
            // FormField.ZoneSelection or the cast fails.
            if (viewType instanceof ZonesViewType && getFieldsForBlock("fields").containsKey("zones")) {
                FormField zonesField = getFieldsForBlock("fields").get("zones");
                ((ZonesViewType) viewType).setZoneSelection(
                        (FormField.ZoneSelection) zonesField.getViewType());
                break;
            }
        }
    }

    @Override
    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    @Override
    public void fillFields(final JsonObject productJson) {
        // subproducts are filled on their own and put back afterwards
        JsonElement subProducts = productJson.get("subproducts");
        if (subProducts != null) {
            // An object-valued subproducts is filled through a wrapper that holds only that key,
            // then removed so the second pass sees only the remaining fields. A non-object value
            // is logged and left in productJson for the general pass.
            if (subProducts.isJsonObject()) {
                JsonObject j = new JsonObject();
                j.add("subproducts", subProducts);
                super.fillFields(j);
                productJson.remove("subproducts");
            } else {
                LogCat.e("ProductFieldHandler", "expected json object but have " + subProducts);
                subProducts = null;
            }
        }
        try {
            super.fillFields(productJson);
        } finally {
            // Puts the removed subproducts back even when the general fill throws, so the caller's
            // JSON has the same keys afterwards.
            if (subProducts != null) productJson.add("subproducts", subProducts);
        }
    }

    @Override
    public void applyJson(final JsonObject json,
                          final boolean ignoreLocalErrors,
                          final boolean forFavourite) {
        super.applyJson(json, ignoreLocalErrors, forFavourite);
        // Added after the base class has written its fields, so these two keys replace any
        // same-named values it put in.
        json.add("identifier", GsonProvider.getGson().toJsonTree(productIdentifier));
        json.add("ticket_matching_name", GsonProvider.getGson().toJsonTree(ticketMatchingName));
    }

    /**
     * Create a summary result from the current handler.
     *
     * @param showExtendedInfo show extended information
     * @return a ProductDescription
     * @see de.rendavia.mticket.view.viewtypes.FieldViewType#addToSummary
     */
    public ProductDescription buildSummaryResult(boolean showExtendedInfo) {
        LinkedHashMap<String, String> details = new LinkedHashMap<>();
        // Hidden fields are skipped, and the LinkedHashMap keeps the summary entries in field
        // order.
        for (FormField field : fields) {
            if (!field.isHidden()) {
                field.getViewType().addToSummary(details, showExtendedInfo);
            }
        }

        ProductDescription productDescription = new ProductDescription("", details);
        // Any exception from the database lookup or from getName is logged, and the title stays as
        // it was constructed.
        try {
            productDescription.setTitle(new ProductTable(DatabaseProvider.getInstance(context)).findByIdentifier(
                    productIdentifier).getName());
        } catch (Exception e) {
            LogCat.e("ProductFieldHandler", "buildSummaryResult: error resolving product name: " + e);
        }
        return productDescription;
    }
}
