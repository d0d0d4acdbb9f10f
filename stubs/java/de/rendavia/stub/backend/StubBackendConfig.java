package de.rendavia.stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rendavia.mticket.backend.structure.Backend;

/**
 * TEST DATA: the backend configuration of the stub ticket backend ({@link StubBackendServer}), the
 * way the licence would describe a backend: every endpoint URL points at the stub's base URL and
 * the signing key is the one the stub signs with. Only test code hands it to BackendRegistry;
 * nothing else in the app reads it.
 */
public final class StubBackendConfig {

    /** The key the host app asks for (TickeosHelper.initialize). */
    public static final String BACKEND_ID = "sbs-live";

    private StubBackendConfig() {
    }

    /** The Backend Gson binds from {@link #backendJson}. */
    public static Backend createBackend(String baseUrl) {
        return new Gson().fromJson(backendJson(baseUrl), Backend.class);
    }

    /** The configuration as JSON, with the URLs below baseUrl (e.g. http://127.0.0.1:8080). */
    public static JsonObject backendJson(String baseUrl) {
        String api = baseUrl + "/api/";
        JsonObject json = new JsonObject();
        json.addProperty("id", BACKEND_ID);
        json.addProperty("name", "Stub backend");
        json.addProperty("description", "Stand-in ticket backend on " + baseUrl);
        json.addProperty("origin", "stub");
        json.addProperty("vu_identifier", "stub");
        json.addProperty("signing_key", StubBackendServer.SIGNING_KEY);
        json.addProperty("tracking_prefix", "stub");
        json.addProperty("credit_table_name", "credit");
        json.addProperty("default_tms_service", StubCatalog.SERVICE);
        json.addProperty("base_url", baseUrl);
        json.addProperty("registration_url", baseUrl + "/web/registration");
        json.addProperty("registration_done_url", baseUrl + "/web/registration/done");
        json.addProperty("forgot_password_url", baseUrl + "/web/password");
        json.addProperty("forgot_password_done_url", baseUrl + "/web/password/done");
        json.addProperty("login_done_url", baseUrl + "/web/login/done");
        json.addProperty("purchase_url", baseUrl + "/web/purchase?lang={lang}&product={product}");
        json.addProperty("product_list_browser_url", baseUrl + "/web/products?lang={lang}");
        json.addProperty("purchase_done_url", baseUrl + "/web/purchase/done");
        json.addProperty("cancel_url", baseUrl + "/web/cancel");
        json.addProperty("user_agent", "StubTicketClient/1.0");
        json.addProperty("time_zone", StubCatalog.TIME_ZONE);
        json.addProperty("cart_product_lifetime", 30L * 60L * 1000L);
        json.addProperty("retry_wait_millis", 2000L);
        json.addProperty("valid_until", 0L);
        json.addProperty("layout_block_name", "tickeos_layoutblock_default");
        json.addProperty("default_layout_block_name", "tickeos_layoutblock_default");
        json.addProperty("service_options_file", "service_options");
        json.addProperty("fields_resource_name", "tickeos_ticketuser_fields");
        json.addProperty("background_drawable_name", "tickeos_ticket_background");

        json.addProperty("login_url", api + "login");
        json.addProperty("logout_url", api + "logout");
        json.addProperty("manifest_url", api + "manifest");
        json.addProperty("messages_url", api + "messages");
        json.addProperty("product_list_url", api + "products");
        json.addProperty("product_search_url", api + "products/search");
        json.addProperty("product_update_url", api + "product/update");
        json.addProperty("cart_price_url", api + "cart/price");
        json.addProperty("contingent_url", api + "cart/contingent");
        json.addProperty("buy_url", api + "buy");
        json.addProperty("ticket_list_url", api + "tickets");
        json.addProperty("tickets_by_shop_url", api + "tickets/shop");
        json.addProperty("ticket_url", api + "ticket");
        json.addProperty("customer_data_url", api + "customer/data");
        json.addProperty("customer_info_url", api + "customer/info");
        json.addProperty("customer_save_url", api + "customer/save");
        json.addProperty("customer_session_url", api + "customer/session");
        json.addProperty("password_change_url", api + "password/change");
        json.addProperty("password_reset_url", api + "password/reset");
        json.addProperty("password_state_url", api + "password/state");
        json.addProperty("payment_methods_url", api + "payment/methods");
        json.addProperty("payment_create_url", api + "payment/create");
        json.addProperty("payment_info_url", api + "payment/info");
        json.addProperty("payment_status_url", api + "payment/status");
        json.addProperty("payment_process_url", api + "payment/process");
        json.addProperty("receipt_url", api + "order/delivery");
        json.addProperty("resource_url", api + "resource");
        json.addProperty("log_url", api + "log");
        json.addProperty("email_url", api + "email");
        json.addProperty("link_external_url", api + "link/external");
        json.addProperty("link_external_submit_url", api + "link/external/submit");
        json.addProperty("tconnect_query_url", api + "tconnect/query");
        json.addProperty("tconnect_submit_url", api + "tconnect/submit");
        json.addProperty("tconnect_status_url", api + "tconnect/status");
        json.addProperty("tconnect_json_url", api + "tconnect/json");
        json.addProperty("storage_url", api + "storage");
        json.addProperty("static_manifest_url", baseUrl + "/static/{lang}/manifest");
        json.addProperty("static_messages_url", baseUrl + "/static/{lang}/messages");
        json.addProperty("static_product_url", baseUrl + "/static/{lang}/products");

        json.addProperty("default", true);
        String[] features = {
                "anonymous_purchase", "cart", "change_credentials", "credential_login", "customer_credit",
                "customer_data", "customer_prefill", "dashboard", "favorites", "forgot_password",
                "location_picker", "location_search", "mobile_shop_server", "notifications", "payment", "product_list",
                "product_prices", "receipts", "shop", "sync_tickets", "tconnect", "ticket_meta", "voucher",
                "link_panel", "season_ticket_management", "product_data_reverse_search"};
        JsonArray licenses = new JsonArray();
        for (String feature : features) {
            json.addProperty(feature, true);
            licenses.add(feature);
        }
        json.add("licenses", licenses);
        return json;
    }
}
