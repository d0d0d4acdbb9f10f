package de.rendavia.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * STAND-IN: the product catalog of the stub ticket backend: categories, products with their form
 * (layout blocks of fields), the price rules, the payment types and the ticket templates. Prices,
 * field errors and tickets are computed from the values a request sends.
 */
public class StubCatalog {

    public static final String SERVICE = "stub";
    public static final String IDENTIFIER_TYPE = "tickeos";
    public static final String CURRENCY = "EUR";
    public static final String TIME_ZONE = "Europe/Berlin";
    /** The block (section) the ticket fields are written under. */
    public static final String BLOCK = "fields";
    /** The block the customer fields are written under. */
    public static final String CUSTOMER_BLOCK = "customer";

    /** A product of the catalog and its price rule. */
    public static class Product {
        public final String ref;
        final String name;
        final String description;
        final String category;
        final BigDecimal basePrice;
        /** Validity after its begin, in minutes (0: to the end of the begin's day). */
        final int validityMinutes;
        final boolean needsAuthentication;
        final boolean anonymousAllowed;
        /** Remaining seats for a contingent product, else null. */
        Integer contingent;
        final boolean zones;
        final boolean passengers;
        final boolean personal;

        Product(String ref, String name, String description, String category, String basePrice, int validityMinutes,
                boolean needsAuthentication, boolean zones, boolean passengers, boolean personal, Integer contingent) {
            this.ref = ref;
            this.name = name;
            this.description = description;
            this.category = category;
            this.basePrice = new BigDecimal(basePrice);
            this.validityMinutes = validityMinutes;
            this.needsAuthentication = needsAuthentication;
            this.anonymousAllowed = !needsAuthentication;
            this.zones = zones;
            this.passengers = passengers;
            this.personal = personal;
            this.contingent = contingent;
        }
    }

    /** A payment type the backend offers. */
    public static class PaymentType {
        public final String method;
        final String name;
        /** Whether paying needs an outside payment provider (all but the customer credit do). */
        final boolean provider;
        /** Field identifiers of the payment form. */
        final String[] fields;

        PaymentType(String method, String name, boolean provider, String... fields) {
            this.method = method;
            this.name = name;
            this.provider = provider;
            this.fields = fields;
        }
    }

    /** A cart product with the price and errors computed for it. */
    public static class PricedItem {
        public final Product product;
        /** The cart product as the client sent it. */
        final JsonObject request;
        /** Field values by field identifier, of the ticket and customer blocks. */
        final Map<String, String> values;
        final BigDecimal price;
        final JsonArray errors;

        PricedItem(Product product, JsonObject request, Map<String, String> values, BigDecimal price, JsonArray errors) {
            this.product = product;
            this.request = request;
            this.values = values;
            this.price = price;
            this.errors = errors;
        }
    }

    /** Discount vouchers: code -> percent off the cart total. */
    static final Map<String, BigDecimal> VOUCHERS = Map.of("STUB10", new BigDecimal("10"));
    /** Product vouchers: code -> the product it is redeemed for. */
    static final Map<String, String> PRODUCT_VOUCHERS = Map.of("FREIFAHRT", "single");
    /** T-Connect partners a customer can grant access to: code -> name. */
    static final Map<String, String> TCONNECT_PARTNERS = Map.of("stub-partner", "Partner-App");

    /** Stops for the location search: name, region, latitude, longitude. */
    private static final Object[][] STOPS = {
            {"Hauptbahnhof", "Innenstadt", 48.7840, 9.1829},
            {"Rathaus", "Innenstadt", 48.7755, 9.1770},
            {"Stadtmitte", "Innenstadt", 48.7766, 9.1730},
            {"Universitaet", "Vaihingen", 48.7455, 9.1063},
            {"Flughafen", "Filder", 48.6899, 9.1920},
            {"Messe", "Filder", 48.6940, 9.1945},
            {"Konzerthalle", "Bad Cannstatt", 48.8045, 9.2265},
    };

    /** The stub's base URL, for the location search URL of location fields. */
    String baseUrl;

    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, String> categories = new LinkedHashMap<>();
    final Map<String, PaymentType> paymentTypes = new LinkedHashMap<>();

    StubCatalog() {
        categories.put("single", "Einzeltickets");
        categories.put("season", "Zeitkarten");
        categories.put("events", "Veranstaltungen");
        categories.put("topseller", "Topseller");
        add(new Product("single", "Einzelfahrt", "Eine Fahrt in eine Richtung", "single", "2.90", 90,
                false, true, true, false, null));
        add(new Product("day", "Tageskarte", "Beliebig viele Fahrten bis Betriebsschluss", "single", "7.80", 0,
                false, true, true, false, null));
        add(new Product("month", "Monatskarte", "Persoenliche Zeitkarte fuer 30 Tage", "season", "79.00", 30 * 24 * 60,
                true, true, false, true, null));
        add(new Product("shuttle", "Konzert-Shuttle", "Kostenlose Fahrt zum Konzert, begrenzte Plaetze", "events", "0.00",
                6 * 60, false, false, true, false, 3));
        paymentTypes.put("credit", new PaymentType("credit", "Kundenguthaben", false));
        paymentTypes.put("sepa", new PaymentType("sepa", "Lastschrift", true, "account_holder", "iban"));
        paymentTypes.put("creditcard", new PaymentType("creditcard", "Kreditkarte", true, "card_holder", "card_number", "expiry"));
        paymentTypes.put("paypal", new PaymentType("paypal", "PayPal", true));
    }

    private void add(Product product) {
        products.put(product.ref, product);
    }

    Product product(String ref) {
        return ref == null ? null : products.get(ref);
    }

    /** The product a product identifier names, or null. */
    Product product(JsonElement identifier) {
        if (identifier == null || !identifier.isJsonObject()) {
            return null;
        }
        JsonObject object = identifier.getAsJsonObject();
        return object.has("ref") && object.get("ref").isJsonPrimitive() ? product(object.get("ref").getAsString()) : null;
    }

    static JsonObject identifier(Product product) {
        JsonObject identifier = new JsonObject();
        identifier.addProperty("type", IDENTIFIER_TYPE);
        identifier.addProperty("service", SERVICE);
        identifier.addProperty("ref", product.ref);
        return identifier;
    }

    // ------------------------------------------------------------------------------------------
    // catalog JSON
    // ------------------------------------------------------------------------------------------

    /** The product list answer: {"products": [...], "categories": [...]}, optionally filtered. */
    JsonObject catalogJson(String query) {
        JsonArray productArray = new JsonArray();
        Map<String, JsonArray> byCategory = new LinkedHashMap<>();
        // the category "topseller" holds the products marked top_seller, after the others
        JsonArray topSellers = new JsonArray();
        int order = 0;
        for (Product product : products.values()) {
            order++;
            if (query != null && !matches(product, query)) {
                continue;
            }
            JsonObject json = productJson(product, order);
            productArray.add(json);
            JsonObject leaf = new JsonObject();
            leaf.addProperty("type", "product");
            leaf.add("product_identifier", identifier(product));
            byCategory.computeIfAbsent(product.category, c -> new JsonArray()).add(leaf);
            if (json.get("top_seller").getAsBoolean()) {
                topSellers.add(leaf);
            }
        }
        if (topSellers.size() > 0) {
            byCategory.put("topseller", topSellers);
        }
        JsonArray categoryArray = new JsonArray();
        for (Map.Entry<String, JsonArray> entry : byCategory.entrySet()) {
            JsonObject category = new JsonObject();
            category.addProperty("type", "category");
            JsonObject id = new JsonObject();
            id.addProperty("id", entry.getKey());
            id.addProperty("type", IDENTIFIER_TYPE);
            category.add("category_identifier", id);
            category.addProperty("name", categories.get(entry.getKey()));
            category.addProperty("description", entry.getValue().size() + " Produkte");
            JsonObject resource = new JsonObject();
            resource.addProperty("type", "resource");
            resource.addProperty("path", "category_" + entry.getKey());
            category.add("resource_identifier", resource);
            category.add("items", entry.getValue());
            categoryArray.add(category);
        }
        JsonObject catalog = new JsonObject();
        catalog.add("products", productArray);
        catalog.add("categories", categoryArray);
        return catalog;
    }

    private static boolean matches(Product product, String query) {
        String q = query.toLowerCase();
        return product.name.toLowerCase().contains(q) || product.description.toLowerCase().contains(q)
                || product.ref.equalsIgnoreCase(query);
    }

    JsonObject productJson(Product product, int sortOrder) {
        JsonObject json = new JsonObject();
        json.add("product_identifier", identifier(product));
        json.addProperty("ticket_name", product.name);
        json.addProperty("ticket_matching_name", product.name);
        json.addProperty("ticket_description", product.description);
        json.addProperty("vu_name", "Stub Verkehrsverbund");
        json.addProperty("sort_order", sortOrder);
        json.addProperty("anonymous", product.anonymousAllowed);
        json.addProperty("storable_as_favorite", true);
        json.addProperty("needs_authentication", product.needsAuthentication);
        json.addProperty("top_seller", sortOrder <= 2);
        json.addProperty("top_seller_sort_order", sortOrder);
        json.addProperty("top_seller_category_name", categories.get(product.category));
        json.addProperty("starting_price", product.basePrice.toPlainString());
        json.addProperty("currency", CURRENCY);
        json.addProperty("contingent_request_required", product.contingent != null);
        json.addProperty("price_check_enabled", true);
        JsonObject nextAction = new JsonObject();
        nextAction.addProperty("action", "PRODUCT_TICKEOS");
        json.add("next_action", nextAction);
        json.add("blocks", layoutBlocks(product, null));
        return json;
    }

    /**
     * The form of a product: a headline, then the ticket fields, then for a personal product the
     * customer fields prefilled from the user's data.
     */
    JsonArray layoutBlocks(Product product, JsonObject customerData) {
        JsonArray fields = new JsonArray();
        fields.add(field("headline", "headline", product.name, BLOCK, false));
        if (product.passengers) {
            JsonObject passenger = field("passenger_type", "single_choice", "Fahrgast", BLOCK, true);
            JsonArray choices = new JsonArray();
            choices.add(choice("adult", "Erwachsener"));
            choices.add(choice("child", "Kind (6-14 Jahre)"));
            passenger.getAsJsonObject("params").add("choices", choices);
            passenger.addProperty("value", "adult");
            fields.add(passenger);
            JsonObject count = field("quantity", "number", "Anzahl Personen", BLOCK, true);
            count.getAsJsonObject("params").addProperty("min", 1);
            count.getAsJsonObject("params").addProperty("max", product.contingent != null ? product.contingent : 5);
            count.addProperty("value", "1");
            fields.add(count);
        }
        if (product.zones) {
            JsonObject zones = field("zones", "number", "Tarifzonen", BLOCK, true);
            zones.getAsJsonObject("params").addProperty("min", 1);
            zones.getAsJsonObject("params").addProperty("max", 5);
            fields.add(zones);
        }
        JsonObject validFrom = field("valid_from", "date", "Gueltig ab", BLOCK, true);
        validFrom.getAsJsonArray("validators").add(validator("max_relative_date", "max_relative", 1,
                "Hoechstens ein Jahr im Voraus (bis %max%)"));
        fields.add(validFrom);
        if (product.personal) {
            fields.add(field("student", "checkbox", "Ausbildungstarif", BLOCK, false));
            JsonObject school = field("school", "text", "Schule / Hochschule", BLOCK, false);
            JsonObject visibleIf = new JsonObject();
            visibleIf.addProperty("type", "condition");
            visibleIf.addProperty("field", "student");
            visibleIf.addProperty("pattern", "^true$");
            school.add("visible_if", visibleIf);
            fields.add(school);
        }
        if (product.contingent != null && baseUrl != null) {
            JsonObject pickup = field("pickup", "location", "Einstieg", BLOCK, false);
            pickup.getAsJsonObject("params").addProperty("geo_url", baseUrl + "/locations");
            pickup.getAsJsonObject("params").addProperty("autocomplete_url", baseUrl + "/locations");
            fields.add(pickup);
        }
        JsonArray blocks = new JsonArray();
        JsonObject ticketBlock = new JsonObject();
        ticketBlock.add("fields", fields);
        blocks.add(ticketBlock);
        if (product.personal) {
            blocks.add(holderBlock());
            blocks.add(customerBlock(customerData));
        }
        return blocks;
    }

    /**
     * The ticket holder: first name, last name and birthday, filled from the saved ticket user the
     * last field ("personalization_switch", the ticket user's id) picks. Its value "true" stands
     * for no saved user; it comes after the fields it fills, which must exist when it is built.
     */
    JsonObject holderBlock() {
        JsonArray fields = new JsonArray();
        fields.add(field("first_name", "text", "Vorname Inhaber", "personalization", false));
        fields.add(field("last_name", "text", "Nachname Inhaber", "personalization", false));
        JsonObject birthday = field("birthday", "date_number", "Geburtsdatum Inhaber", "personalization", false);
        JsonObject format = new JsonObject();
        format.addProperty("format", "dd.MM.yyyy");
        birthday.add("attributes", format);
        fields.add(birthday);
        JsonObject holder = field("personalization_switch", "ticket_user", "Karteninhaber", BLOCK, false);
        holder.addProperty("value", "true");
        fields.add(holder);
        JsonObject block = new JsonObject();
        block.add("fields", fields);
        return block;
    }

    /**
     * The customer form: first name, last name, e-mail (checked by a pattern) and its repetition
     * (equal to the e-mail), prefilled from customerData.
     */
    JsonObject customerBlock(JsonObject customerData) {
        JsonArray fields = new JsonArray();
        fields.add(field("customer_firstname", "text", "Vorname", CUSTOMER_BLOCK, true));
        fields.add(field("customer_lastname", "text", "Nachname", CUSTOMER_BLOCK, true));
        JsonObject email = field("customer_email", "text", "E-Mail", CUSTOMER_BLOCK, true);
        email.getAsJsonArray("validators").add(validator("regexp", "pattern", "[^@\\s]+@[^@\\s]+\\.[a-z]{2,}",
                "Keine gueltige E-Mail-Adresse"));
        fields.add(email);
        JsonObject repeat = field("customer_email_repeat", "text", "E-Mail wiederholen", CUSTOMER_BLOCK, false);
        repeat.getAsJsonArray("validators").add(validator("equal_to_field", "field", "customer_email",
                "E-Mail-Adressen stimmen nicht ueberein"));
        fields.add(repeat);
        if (customerData != null) {
            for (JsonElement element : fields) {
                JsonObject field = element.getAsJsonObject();
                String id = field.get("identifier").getAsString().replace("_repeat", "");
                if (customerData.has(id)) {
                    field.addProperty("value", customerData.get(id).getAsString());
                }
            }
        }
        JsonObject block = new JsonObject();
        block.add("fields", fields);
        return block;
    }

    static JsonObject field(String identifier, String type, String label, String section, boolean required) {
        JsonObject field = new JsonObject();
        field.addProperty("identifier", identifier);
        field.addProperty("type", type);
        field.addProperty("label", label);
        field.addProperty("section", section);
        field.add("params", new JsonObject());
        JsonArray validators = new JsonArray();
        if (required) {
            JsonObject validator = new JsonObject();
            validator.addProperty("type", "required");
            validator.addProperty("message", label + " fehlt");
            validators.add(validator);
        }
        field.add("validators", validators);
        return field;
    }

    /** A validator {type, message, key: value}; validators of any type but "required" check no presence. */
    private static JsonObject validator(String type, String key, Object value, String message) {
        JsonObject validator = new JsonObject();
        validator.addProperty("type", type);
        validator.addProperty("message", message);
        validator.add(key, value instanceof Number ? new com.google.gson.JsonPrimitive((Number) value)
                : new com.google.gson.JsonPrimitive(String.valueOf(value)));
        return validator;
    }

    private static boolean required(JsonObject field) {
        for (JsonElement validator : field.getAsJsonArray("validators")) {
            if ("required".equals(validator.getAsJsonObject().get("type").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject choice(String key, String label) {
        JsonObject choice = new JsonObject();
        choice.addProperty("key", key);
        choice.addProperty("label", label);
        return choice;
    }

    // ------------------------------------------------------------------------------------------
    // prices
    // ------------------------------------------------------------------------------------------

    /**
     * Prices one cart product: the base price, times the passenger count, half for a child, plus
     * 1.10 per tariff zone beyond the first. A missing or invalid required field gives a field
     * error (and no price).
     */
    PricedItem price(JsonObject cartProduct, JsonObject customerData) {
        JsonElement identifier = cartProduct.get("identifier");
        Product product = product(identifier);
        JsonArray errors = new JsonArray();
        Map<String, String> values = new LinkedHashMap<>();
        if (product == null) {
            errors.add(error(identifier, null, null, "Unbekanntes Produkt"));
            return new PricedItem(null, cartProduct, values, null, errors);
        }
        JsonObject ticketValues = section(cartProduct, BLOCK);
        JsonObject customerValues = section(cartProduct, CUSTOMER_BLOCK);
        for (JsonElement blockElement : layoutBlocks(product, customerData)) {
            for (JsonElement fieldElement : blockElement.getAsJsonObject().getAsJsonArray("fields")) {
                JsonObject field = fieldElement.getAsJsonObject();
                String id = field.get("identifier").getAsString();
                String section = field.get("section").getAsString();
                JsonObject source = CUSTOMER_BLOCK.equals(section) ? customerValues : ticketValues;
                String value = source.has(id) && source.get(id).isJsonPrimitive() ? source.get(id).getAsString() : null;
                if (value != null && !value.isEmpty()) {
                    values.put(id, value);
                } else if (required(field)) {
                    errors.add(error(identifier, section, id, field.get("label").getAsString() + " fehlt"));
                }
            }
        }
        int quantity = intValue(values, "quantity", 1);
        int zones = intValue(values, "zones", 1);
        if (product.passengers && (quantity < 1 || quantity > 5)) {
            errors.add(error(identifier, BLOCK, "quantity", "Anzahl Personen muss zwischen 1 und 5 liegen"));
        }
        if (product.zones && (zones < 1 || zones > 5)) {
            errors.add(error(identifier, BLOCK, "zones", "Tarifzonen muessen zwischen 1 und 5 liegen"));
        }
        if (product.contingent != null && quantity > product.contingent) {
            errors.add(error(identifier, BLOCK, "quantity", "Nur noch " + product.contingent + " Plaetze frei"));
        }
        if (values.containsKey("passenger_type") && !"adult".equals(values.get("passenger_type"))
                && !"child".equals(values.get("passenger_type"))) {
            errors.add(error(identifier, BLOCK, "passenger_type", "Unbekannter Fahrgasttyp"));
        }
        if (errors.size() > 0) {
            return new PricedItem(product, cartProduct, values, null, errors);
        }
        BigDecimal price = product.basePrice;
        if (product.zones && zones > 1) {
            price = price.add(new BigDecimal("1.10").multiply(BigDecimal.valueOf(zones - 1)));
        }
        if ("child".equals(values.get("passenger_type"))) {
            price = price.divide(BigDecimal.valueOf(2), 2, RoundingMode.HALF_UP);
        }
        price = price.multiply(BigDecimal.valueOf(quantity)).setScale(2, RoundingMode.HALF_UP);
        return new PricedItem(product, cartProduct, values, price, errors);
    }

    private static JsonObject section(JsonObject cartProduct, String name) {
        JsonElement element = cartProduct.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static int intValue(Map<String, String> values, String key, int fallback) {
        String value = values.get(key);
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A PriceError: {product_identifier, block, field, message, blocking, visible}. */
    static JsonObject error(JsonElement identifier, String block, String field, String message) {
        JsonObject error = new JsonObject();
        if (identifier != null) {
            error.add("product_identifier", identifier);
        }
        if (block != null) {
            error.addProperty("block", block);
        }
        if (field != null) {
            error.addProperty("field", field);
        }
        error.addProperty("message", message);
        error.addProperty("blocking", true);
        error.addProperty("visible", true);
        return error;
    }

    // ------------------------------------------------------------------------------------------
    // tickets
    // ------------------------------------------------------------------------------------------

    /**
     * Begin of validity: the valid_from date (epoch milliseconds, yyyy-MM-dd or dd.MM.yyyy) at
     * 00:00, or now if that is past.
     */
    long validityBegin(PricedItem item, long now) {
        String date = item.values.get("valid_from");
        if (date != null && date.matches("\\d{9,}")) {
            return Math.max(Long.parseLong(date), now);
        }
        if (date != null) {
            String[] parts = date.contains("-") ? date.split("-") : date.split("\\.");
            if (parts.length == 3) {
                try {
                    boolean iso = date.contains("-");
                    int year = Integer.parseInt(parts[iso ? 0 : 2].trim());
                    int month = Integer.parseInt(parts[1].trim());
                    int day = Integer.parseInt(parts[iso ? 2 : 0].trim().substring(0, 2).replaceAll("\\D", ""));
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE));
                    calendar.clear();
                    calendar.set(year, month - 1, day, 0, 0, 0);
                    return Math.max(calendar.getTimeInMillis(), now);
                } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                    return now;
                }
            }
        }
        return now;
    }

    long validityEnd(Product product, long begin) {
        if (product.validityMinutes > 0) {
            return begin + product.validityMinutes * 60_000L;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE));
        calendar.setTimeInMillis(begin);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTimeInMillis();
    }

    /** The meta data of a ticket issued for one cart product of an order (BaseTicketMeta). */
    JsonObject ticketMeta(String purchaseId, StubState.Order order, PricedItem item, long now) {
        long begin = validityBegin(item, now);
        JsonObject meta = new JsonObject();
        meta.addProperty("purchase_id", purchaseId);
        meta.addProperty("backend_key", StubBackendConfig.BACKEND_ID);
        meta.addProperty("title", item.product.name);
        meta.addProperty("description", summary(item));
        meta.addProperty("customer_code", order.owner);
        meta.addProperty("purchase_datetime", order.created);
        meta.addProperty("validity_begin", begin);
        meta.addProperty("validity_end", validityEnd(item.product, begin));
        meta.addProperty("template_valid_until", validityEnd(item.product, begin));
        if (order.anonymous) {
            meta.addProperty("device_identifier", order.deviceId);
        }
        meta.addProperty("anonymous", order.anonymous);
        meta.add("product_identifier", identifier(item.product));
        meta.add("parameters", item.request);
        return meta;
    }

    /** The template of a ticket (TicketData): a header and one HTML page with the ticket's values and barcode picture. */
    JsonObject ticketTemplate(String purchaseId, StubState.Order order, PricedItem item, String aztecContent) {
        JsonObject values = new JsonObject();
        values.addProperty("product", item.product.name);
        values.addProperty("price", item.price.toPlainString() + " " + CURRENCY);
        values.addProperty("order", order.id);
        for (Map.Entry<String, String> entry : item.values.entrySet()) {
            values.addProperty(entry.getKey(), entry.getValue());
        }
        values.addProperty("aztec_barcode", barcodePicture(aztecContent));
        StringBuilder page = new StringBuilder("<html><head><style>{css}</style></head><body>");
        page.append("<h1>").append(item.product.name).append("</h1>");
        page.append("<img style=\"border:4px solid {color_code}\" src=\"data:image/png;base64,{aztec_barcode}\"/>");
        for (Map.Entry<String, String> entry : item.values.entrySet()) {
            page.append("<p>").append(entry.getKey()).append(": ").append(entry.getValue()).append("</p>");
        }
        page.append("<p>").append(purchaseId).append("</p></body></html>");
        JsonArray pages = new JsonArray();
        pages.add(page.toString());
        JsonObject css = new JsonObject();
        css.addProperty("global", "body{font-family:sans-serif}");
        JsonObject header = new JsonObject();
        header.addProperty("state_id", 0);
        header.addProperty("height", 56);
        JsonObject areas = new JsonObject();
        areas.add("top", textColumn(item.product.name));
        areas.add("bottom", textColumn(summary(item)));
        JsonObject background = new JsonObject();
        background.addProperty("type", "color");
        background.addProperty("color", "#FFE082");
        areas.add("background", background);
        header.add("header", areas);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("type", "aztec");
        ticket.add("header", header);
        ticket.add("pages", pages);
        ticket.add("css", css);
        ticket.add("values", values);
        JsonObject template = new JsonObject();
        template.addProperty("purchase_id", purchaseId);
        template.add("ticket", ticket);
        return template;
    }

    private static JsonObject textColumn(String text) {
        JsonObject column = new JsonObject();
        column.addProperty("type", "text");
        column.addProperty("weight", 100);
        column.addProperty("text", text);
        return column;
    }

    /** Base64 of the ticket's barcode text: purchase id, product, owner and price. */
    String aztecContent(String purchaseId, StubState.Order order, PricedItem item) {
        String text = purchaseId + ";" + item.product.ref + ";" + order.owner + ";" + item.price.toPlainString();
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * Base64 PNG standing in for the aztec symbol of the barcode content: the content's bits as
     * black and white squares, row by row. Not a scannable code.
     */
    static String barcodePicture(String content) {
        byte[] bytes = content.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        int side = (int) Math.ceil(Math.sqrt(bytes.length * 8.0));
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(side * 4, side * 4,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < side * side; i++) {
            boolean set = i < bytes.length * 8 && (bytes[i / 8] >> (7 - i % 8) & 1) == 1;
            for (int p = 0; p < 16; p++) {
                image.setRGB(i % side * 4 + p % 4, i / side * 4 + p / 4, set ? 0x000000 : 0xFFFFFF);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** "Erwachsener, 2 Personen, 3 Zonen" style line from the item's values. */
    String summary(PricedItem item) {
        List<String> parts = new ArrayList<>();
        if (item.values.containsKey("passenger_type")) {
            parts.add("child".equals(item.values.get("passenger_type")) ? "Kind" : "Erwachsener");
        }
        if (item.values.containsKey("quantity")) {
            parts.add(item.values.get("quantity") + " Person(en)");
        }
        if (item.values.containsKey("zones")) {
            parts.add(item.values.get("zones") + " Zone(n)");
        }
        if (item.values.containsKey("customer_lastname")) {
            parts.add(item.values.getOrDefault("customer_firstname", "") + " " + item.values.get("customer_lastname"));
        }
        return String.join(", ", parts);
    }

    // ------------------------------------------------------------------------------------------
    // resources and stops
    // ------------------------------------------------------------------------------------------

    /** A 32x32 PNG icon of a category, in a colour computed from its name. */
    byte[] categoryIcon(String category) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = category.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The stops whose name or region contains the query (ignoring case). */
    JsonArray searchStops(String query) {
        JsonArray result = new JsonArray();
        String q = query.toLowerCase();
        for (int i = 0; i < STOPS.length; i++) {
            if (((String) STOPS[i][0]).toLowerCase().contains(q) || ((String) STOPS[i][1]).toLowerCase().contains(q)) {
                result.add(stop(i, query));
            }
        }
        return result;
    }

    /** The count stops nearest to lat/lon, nearest first. */
    JsonArray nearestStops(double lat, double lon, int count) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < STOPS.length; i++) {
            order.add(i);
        }
        order.sort((a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon)));
        JsonArray result = new JsonArray();
        for (int i = 0; i < Math.min(count, order.size()); i++) {
            result.add(stop(order.get(i), null));
        }
        return result;
    }

    private static double distance(int stop, double lat, double lon) {
        double dLat = (Double) STOPS[stop][2] - lat;
        double dLon = ((Double) STOPS[stop][3] - lon) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLon * dLon;
    }

    /** A PlaceLocation {id, name, region, complete_name, query, type, lat, lon}. */
    private static JsonObject stop(int index, String query) {
        JsonObject stop = new JsonObject();
        stop.addProperty("id", "stop-" + (index + 1));
        stop.addProperty("name", (String) STOPS[index][0]);
        stop.addProperty("region", (String) STOPS[index][1]);
        stop.addProperty("complete_name", STOPS[index][1] + ", " + STOPS[index][0]);
        if (query != null) {
            stop.addProperty("query", query);
        }
        stop.addProperty("type", 1);
        stop.addProperty("lat", (Double) STOPS[index][2]);
        stop.addProperty("lon", (Double) STOPS[index][3]);
        return stop;
    }
}
