/*
 * Holds a catalog product as Gson fills it from backend JSON, with its form layout as a list of
 * LayoutBlock objects. Many getters are aliases that read one field under another name:
 * getSections, getLayoutBlocks and getFields all return blocks, and getValidFrom and getValidTo
 * return the sale dates. Only a few methods compute anything: isValidAt checks the sale window,
 * getPrice parses the starting price, and getField searches the blocks. Parceling sends the JSON
 * through JsonParcelable with the sale dates beside it, and CREATOR reads them back in that order.
 */
package de.rendavia.mticket.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.JsonParcelable;
import de.rendavia.mticket.model.product.category_tree.app_models.NextAction;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A product of the catalog, as the backend sends it and as ProductTable stores it. Its layout
 * blocks hold the fields of the product form.
 */
public class Product extends JsonParcelable implements ProductDetails {

    /**
     * The JSON keys in SerializedName decide how Gson fills each field, not the Java names.
     * Renaming a Java field changes nothing in parsing, but changing a key stops Gson filling that
     * field.
     */
    @SerializedName("product_identifier")
    private ProductIdentifier productIdentifier;
    @SerializedName("ticket_name")
    private String ticketName;
    @SerializedName("ticket_matching_name")
    private String ticketMatchingName;
    @SerializedName("ticket_description")
    private String ticketDescription;
    @SerializedName("ticket_description_html")
    private String ticketDescriptionHtml;
    @SerializedName("vu_name")
    private String vuName;
    @SerializedName("vu_role")
    private String vuRole;
    /**
     * Primitive fields keep 0 or false when the JSON omits their key, because Gson then leaves the
     * default value in place.
     */
    @SerializedName("sort_order")
    private int sortOrder;
    /**
     * Parsed from JSON by the Gson instance from GsonProvider. After a Parcel round trip they come
     * from the two longs instead.
     */
    @SerializedName("sale_date_from")
    private Date saleDateFrom;
    @SerializedName("sale_date_to")
    private Date saleDateTo;
    @SerializedName("anonymous")
    private boolean anonymous;
    @SerializedName("is_unsaleable")
    private boolean unsaleable;
    @SerializedName("instantly_validity_hint")
    private String instantlyValidityHint;
    @SerializedName("divergent_price_hint")
    private String divergentPriceHint;
    @SerializedName("purchasable_via_timetable")
    private boolean purchasableViaTimetable;
    @SerializedName("purchase_only_with_product_voucher")
    private boolean purchaseOnlyWithProductVoucher;
    @SerializedName("external_id")
    private String externalId;
    /**
     * A plain string-to-string map taken from the JSON object under this key; null when the key is
     * missing.
     */
    @SerializedName("process_change_relation")
    private HashMap<String, String> processChangeRelation;
    @SerializedName("storable_as_favorite")
    private boolean storableAsFavorite;
    @SerializedName("needs_authentication")
    private boolean needsAuthentication;
    /**
     * An int code as the backend sends it; 0 when the key is missing.
     */
    @SerializedName("semester_type")
    private int semesterType;
    @SerializedName("top_seller")
    private boolean topSeller;
    @SerializedName("top_seller_sort_order")
    private int topSellerSortOrder;
    @SerializedName("top_seller_category_name")
    private String topSellerCategoryName;
    /**
     * Kept as text; getPrice parses it again on each call.
     */
    @SerializedName("starting_price")
    private String startingPrice;
    @SerializedName("currency")
    private String currency;
    /**
     * Declared as ArrayList because getBlocks and setBlocks use that type. Gson fills it from the
     * "blocks" array, and it is null when the key is absent.
     */
    @SerializedName("blocks")
    private ArrayList<LayoutBlock> blocks;
    @SerializedName("contingent_request_required")
    private boolean needsContingentationRequest;
    @SerializedName("next_action")
    private NextAction nextAction;
    @SerializedName("read_only")
    private boolean readOnly;
    @SerializedName("price_check_enabled")
    private boolean priceCheckEnabled;
    @SerializedName("price_mismatch_message")
    private String priceMismatchMessage;
    @SerializedName("price_level")
    private String priceLevel;
    /**
     * Kept as raw JSON objects, not mapped to classes, so callers read their entries themselves;
     * null when the keys are missing.
     */
    @SerializedName("product_data")
    private JsonObject productData;
    @SerializedName("validity_config")
    private JsonObject validityConfig;
    @SerializedName("full_validation_required")
    private boolean fullValidationRequired;

    public Product() {
    }

    /**
     * Overrides the ProductDetails method, as getTitle and getSections do, so callers can treat
     * this class and ProductDetail alike.
     */
    @Override
    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(ProductIdentifier productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public String getTicketName() {
        return ticketName;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    /**
     * The name shown for the product.
     */
    public String getName() {
        // getName and getHeader both give ticketName, while getTitle gives ticketMatchingName, so
        // the two names of one product can differ.
        return ticketName;
    }

    /**
     * The first line of a cart summary: the product name.
     */
    public String getHeader() {
        return ticketName;
    }

    public String getTicketMatchingName() {
        return ticketMatchingName;
    }

    public void setTicketMatchingName(String ticketMatchingName) {
        this.ticketMatchingName = ticketMatchingName;
    }

    /**
     * The matching name, by which the timetable and ProductTable.search find the product.
     */
    @Override
    public String getTitle() {
        return ticketMatchingName;
    }

    public String getTicketDescription() {
        return ticketDescription;
    }

    public void setTicketDescription(String ticketDescription) {
        this.ticketDescription = ticketDescription;
    }

    public String getDescription() {
        return ticketDescription;
    }

    public String getTicketDescriptionHtml() {
        return ticketDescriptionHtml;
    }

    public void setTicketDescriptionHtml(String ticketDescriptionHtml) {
        this.ticketDescriptionHtml = ticketDescriptionHtml;
    }

    /**
     * Alias of getTicketDescriptionHtml; getDescription gives the plain text form.
     */
    public String getHtmlDescription() {
        return ticketDescriptionHtml;
    }

    public String getVUName() {
        return vuName;
    }

    public void setVUName(String vuName) {
        this.vuName = vuName;
    }

    public String getVURole() {
        return vuRole;
    }

    public void setVURole(String vuRole) {
        this.vuRole = vuRole;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Date getSaleDateFrom() {
        return saleDateFrom;
    }

    public void setSaleDateFrom(Date saleDateFrom) {
        this.saleDateFrom = saleDateFrom;
    }

    public Date getSaleDateTo() {
        return saleDateTo;
    }

    public void setSaleDateTo(Date saleDateTo) {
        this.saleDateTo = saleDateTo;
    }

    /**
     * Aliases of the sale dates, so the sale window doubles as the validity window.
     */
    public Date getValidFrom() {
        return saleDateFrom;
    }

    public Date getValidTo() {
        return saleDateTo;
    }

    /**
     * True when time lies in the sale window; both bounds are inclusive and a null bound is open.
     */
    public boolean isValidAt(long time) {
        // Example: with saleDateFrom at 1000 ms and saleDateTo at 2000 ms, the times 1000 and 2000
        // give true and 2001 gives false. With both bounds null, every time gives true.
        return (saleDateFrom == null || saleDateFrom.getTime() <= time)
                && (saleDateTo == null || saleDateTo.getTime() >= time);
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isUnsaleable() {
        return unsaleable;
    }

    public void setUnsaleable(boolean unsaleable) {
        this.unsaleable = unsaleable;
    }

    /**
     * An unsaleable product is shown but cannot be bought.
     */
    public boolean isDisabled() {
        // Same flag as isUnsaleable; no other field makes a product disabled.
        return unsaleable;
    }

    public String getInstantlyValidityHint() {
        return instantlyValidityHint;
    }

    public void setInstantlyValidityHint(String instantlyValidityHint) {
        this.instantlyValidityHint = instantlyValidityHint;
    }

    public String getValidityHint() {
        return instantlyValidityHint;
    }

    public boolean hasValidityHint() {
        // A hint of only spaces still counts, because the text is not trimmed before the check.
        return instantlyValidityHint != null && !instantlyValidityHint.isEmpty();
    }

    public String getDivergentPriceHint() {
        return divergentPriceHint;
    }

    public void setDivergentPriceHint(String divergentPriceHint) {
        this.divergentPriceHint = divergentPriceHint;
    }

    public boolean isPurchasableViaTimetable() {
        return purchasableViaTimetable;
    }

    public void setPurchasableViaTimetable(boolean purchasableViaTimetable) {
        this.purchasableViaTimetable = purchasableViaTimetable;
    }

    /**
     * A product bought through the timetable needs a connection, so it is not offered on its
     * own.
     */
    public boolean hasTimetable() {
        // hasTimetable, isTimetableDependent and isTimetableRestricted all return the same flag,
        // so they cannot disagree.
        return purchasableViaTimetable;
    }

    public boolean isTimetableDependent() {
        return purchasableViaTimetable;
    }

    public boolean isTimetableRestricted() {
        return purchasableViaTimetable;
    }

    public boolean isPurchaseOnlyWithProductVoucher() {
        return purchaseOnlyWithProductVoucher;
    }

    public void setPurchaseOnlyWithProductVoucher(boolean purchaseOnlyWithProductVoucher) {
        this.purchaseOnlyWithProductVoucher = purchaseOnlyWithProductVoucher;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public HashMap<String, String> getProcessChangeRelation() {
        return processChangeRelation;
    }

    public void setProcessChangeRelation(HashMap<String, String> processChangeRelation) {
        this.processChangeRelation = processChangeRelation;
    }

    public boolean isStorableAsFavorite() {
        return storableAsFavorite;
    }

    public void setStorableAsFavorite(boolean storableAsFavorite) {
        this.storableAsFavorite = storableAsFavorite;
    }

    /**
     * Same flag as isStorableAsFavorite.
     */
    public boolean isSavable() {
        return storableAsFavorite;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isNeedsAuthentication() {
        return needsAuthentication;
    }

    public void setNeedsAuthentication(boolean needsAuthentication) {
        this.needsAuthentication = needsAuthentication;
    }

    public int getSemesterType() {
        return semesterType;
    }

    public void setSemesterType(int semesterType) {
        this.semesterType = semesterType;
    }

    public boolean isTopSeller() {
        return topSeller;
    }

    public void setTopSeller(boolean topSeller) {
        this.topSeller = topSeller;
    }

    public int getTopSellerSortOrder() {
        return topSellerSortOrder;
    }

    public void setTopSellerSortOrder(int topSellerSortOrder) {
        this.topSellerSortOrder = topSellerSortOrder;
    }

    public String getTopSellerCategoryName() {
        return topSellerCategoryName;
    }

    public void setTopSellerCategoryName(String topSellerCategoryName) {
        this.topSellerCategoryName = topSellerCategoryName;
    }

    public String getStartingPrice() {
        return startingPrice;
    }

    public void setStartingPrice(String startingPrice) {
        this.startingPrice = startingPrice;
    }

    /**
     * The starting price as a number, or null when the product has none.
     */
    public BigDecimal getPrice() {
        // trim runs before the emptiness check, so " " gives null and " 2.50 " gives 2.50. Text
        // that is not a number, such as "free", makes BigDecimal throw NumberFormatException.
        if (startingPrice == null || startingPrice.trim().isEmpty()) {
            return null;
        }
        return new BigDecimal(startingPrice.trim());
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public ArrayList<LayoutBlock> getBlocks() {
        return blocks;
    }

    public void setBlocks(ArrayList<LayoutBlock> blocks) {
        this.blocks = blocks;
    }

    @Override
    public List<LayoutBlock> getSections() {
        // Returns the list itself, not a copy, so a caller that changes it changes this product;
        // getLayoutBlocks and getFields behave the same.
        return blocks;
    }

    public List<LayoutBlock> getLayoutBlocks() {
        return blocks;
    }

    public List<LayoutBlock> getFields() {
        return blocks;
    }

    /**
     * The tariff zone field ("zones"), or null when the product has none.
     */
    public ProductField getField() {
        // Blocks are searched in list order and the first block holding a "zones" field wins, so a
        // "zones" field in a later block is never returned. With blocks null the result is null.
        if (blocks != null) {
            for (LayoutBlock block : blocks) {
                ProductField field = block.getField("zones");
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    public boolean isNeedsContingentationRequest() {
        return needsContingentationRequest;
    }

    public void setNeedsContingentationRequest(boolean needsContingentationRequest) {
        this.needsContingentationRequest = needsContingentationRequest;
    }

    /**
     * A contingent product is checked for remaining capacity before it is priced.
     */
    public boolean isContingent() {
        // Same flag as isNeedsContingentationRequest, read from "contingent_request_required".
        return needsContingentationRequest;
    }

    public NextAction getNextAction() {
        return nextAction;
    }

    public void setNextAction(NextAction nextAction) {
        this.nextAction = nextAction;
    }

    public boolean isPriceCheckEnabled() {
        return priceCheckEnabled;
    }

    public String getPriceMismatchMessage() {
        return priceMismatchMessage;
    }

    public String getPriceLevel() {
        return priceLevel;
    }

    public JsonObject getProductData() {
        return productData;
    }

    public JsonObject getValidityConfig() {
        return validityConfig;
    }

    /**
     * With full validation, a form with invalid fields is not priced at all.
     */
    public boolean requiresFullValidation() {
        return fullValidationRequired;
    }

    /**
     * The product travels as its JSON; the sale dates go separately as epoch milliseconds (-1
     * for none), because Gson writes dates in a form the date reader does not parse.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super writes its form first and the two longs follow, so CREATOR must read them in this
        // order after the JSON.
        super.writeToParcel(dest, flags);
        // -1 marks a missing date, so CREATOR can tell null apart from a real time.
        dest.writeLong(saleDateFrom != null ? saleDateFrom.getTime() : -1L);
        dest.writeLong(saleDateTo != null ? saleDateTo.getTime() : -1L);
    }

    /**
     * Does not use JsonParcelable.Creator as LayoutBlock does, because the dates have to be read
     * after the JSON.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            // The JSON is parsed first. The longs then replace whatever Gson set for saleDateFrom
            // and saleDateTo, so after a round trip the dates always come from the longs.
            Product product = GsonProvider.getGson().fromJson(in.readString(), Product.class);
            long from = in.readLong();
            long to = in.readLong();
            // A long of -1 becomes null; any other value becomes a Date of that many epoch
            // milliseconds, so 1000 gives one second after the epoch.
            product.saleDateFrom = from != -1L ? new Date(from) : null;
            product.saleDateTo = to != -1L ? new Date(to) : null;
            return product;
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
