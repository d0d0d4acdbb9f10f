/*
 * Holds one backend's configuration as Gson binds it from JSON: strings, millisecond longs,
 * endpoints already parsed into URL objects, URL templates kept as text, and feature flags. Most
 * methods only return a field, often one field under several getter names. The rest derive values.
 * getHost parses base_url, getStorageUrl joins a path, the static and browser URL methods fill
 * {lang} and {product}, and getUserAgent adds device data. Templates and storage_url are parsed
 * only when asked for, so a malformed one surfaces then as IllegalStateException from toUrl.
 * setName and setUrl are the only setters.
 */
package de.rendavia.mticket.backend.structure;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.TickeosLibraryProduct;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * One backend of the licence, as the backend configuration's JSON binds it: its key and texts, the
 * URL of each endpoint, and the flags of the features it may use. A missing flag is false.
 * Where the code asks for one value under several names, the getters share one field.
 */
public class Backend {

    /**
     * Placeholder of the customer language in URL templates.
     */
    private static final String LANGUAGE_PLACEHOLDER = "{lang}";

    /**
     * Placeholder of the product identifier in purchase_url.
     */
    private static final String PRODUCT_PLACEHOLDER = "{product}";

    /**
     * Key of the backend: the registry's key, stored as ACTIVE_BACKEND and with tickets, favorites
     * and credits.
     */
    @SerializedName("id")
    private String id;

    /**
     * Display name.
     */
    @SerializedName("name")
    private String name;

    /**
     * Display description.
     */
    @SerializedName("description")
    private String description;

    /**
     * Origin sent with log messages.
     */
    @SerializedName("origin")
    private String origin;

    /**
     * The VU identifier tickets are stored under when vu_backend is set.
     */
    @SerializedName("vu_identifier")
    private String vuIdentifier;

    /**
     * Key of the request and response signatures.
     */
    @SerializedName("signing_key")
    private String signingKey;

    /**
     * Prefix of tracking keys and page titles.
     */
    @SerializedName("tracking_prefix")
    private String trackingPrefix;

    /**
     * Table of the customer credits.
     */
    @SerializedName("credit_table_name")
    private String creditTableName;

    /**
     * Name of the layout of a layout block ("_headline" appended: of its headline).
     */
    @SerializedName("layout_block_name")
    private String layoutBlockName;

    /**
     * Name of the layout block used when layout_block_name has no layout.
     */
    @SerializedName("default_layout_block_name")
    private String defaultLayoutBlockName;

    /**
     * Name of the ticket screen's background drawable.
     */
    @SerializedName("background_drawable_name")
    private String backgroundDrawableName;

    /**
     * Name of the raw resource with the ticket user fields.
     */
    @SerializedName("fields_resource_name")
    private String fieldsResourceName;

    /**
     * Name of the info options file.
     */
    @SerializedName("info_options_file")
    private String infoOptionsFile;

    /**
     * Name of the service options file.
     */
    @SerializedName("service_options_file")
    private String serviceOptionsFile;

    /**
     * TMS service of product references that name none.
     */
    @SerializedName("default_tms_service")
    private String defaultTmsService;

    /**
     * Base URL of the backend's web pages, e.g. https://shop.example.org.
     */
    @SerializedName("base_url")
    private String baseUrl;

    /**
     * Path of the page a finished registration redirects to.
     */
    @SerializedName("registration_path")
    private String registrationPath;

    /**
     * Query parameter of that page that carries the new username.
     */
    @SerializedName("username_parameter")
    private String usernameParameter;

    /**
     * Web page of the registration.
     */
    @SerializedName("registration_url")
    private String registrationUrl;

    /**
     * Page a finished registration redirects to.
     */
    @SerializedName("registration_done_url")
    private String registrationDoneUrl;

    /**
     * Web page of forgot password.
     */
    @SerializedName("forgot_password_url")
    private String forgotPasswordUrl;

    /**
     * Page forgot password redirects to when done.
     */
    @SerializedName("forgot_password_done_url")
    private String forgotPasswordDoneUrl;

    /**
     * Page the browser purchase's login redirects to.
     */
    @SerializedName("login_done_url")
    private String loginDoneUrl;

    /**
     * Page a finished browser purchase redirects to.
     */
    @SerializedName("purchase_done_url")
    private String purchaseDoneUrl;

    /**
     * Page a cancelled browser purchase redirects to.
     */
    @SerializedName("cancel_url")
    private String cancelUrl;

    /**
     * URL of the backend's icon; set by the app at run time.
     */
    @SerializedName("icon_url")
    private String iconUrl;

    /**
     * The User-Agent's product token, e.g. "mTicket/2021.01".
     */
    @SerializedName("user_agent")
    private String userAgent;

    /**
     * ID of the time zone of the backend's dates, e.g. "Europe/Berlin".
     */
    @SerializedName("time_zone")
    private String timeZone;

    /**
     * The licences of the backend, for display.
     */
    @SerializedName("licenses")
    private List<String> licenses = new ArrayList<>();

    /**
     * How long a product stays in the cart, in milliseconds.
     */
    @SerializedName("cart_product_lifetime")
    private long cartProductLifetime;

    /**
     * How long to wait before a failed purchase may be retried, in milliseconds.
     */
    @SerializedName("retry_wait_millis")
    private long retryWaitMillis;

    /**
     * End of the backend's service as epoch milliseconds; 0 for none.
     */
    @SerializedName("valid_until")
    private long validUntil;

    /**
     * Endpoint of Login.
     */
    @SerializedName("login_url")
    private URL loginUrl;

    /**
     * Endpoint of Logout.
     */
    @SerializedName("logout_url")
    private URL logoutUrl;

    /**
     * Endpoint of Manifest.
     */
    @SerializedName("manifest_url")
    private URL manifestUrl;

    /**
     * Endpoint of Messages.
     */
    @SerializedName("messages_url")
    private URL messagesUrl;

    /**
     * Endpoint of ProductList.
     */
    @SerializedName("product_list_url")
    private URL productListUrl;

    /**
     * Endpoint of ProductSearch.
     */
    @SerializedName("product_search_url")
    private URL productSearchUrl;

    /**
     * Endpoint of ProductUpdate.
     */
    @SerializedName("product_update_url")
    private URL productUpdateUrl;

    /**
     * Endpoint of CartPrice.
     */
    @SerializedName("cart_price_url")
    private URL cartPriceUrl;

    /**
     * Endpoint of Contingent.
     */
    @SerializedName("contingent_url")
    private URL contingentUrl;

    /**
     * Endpoint of Buy.
     */
    @SerializedName("buy_url")
    private URL buyUrl;

    /**
     * Endpoint of TicketList.
     */
    @SerializedName("ticket_list_url")
    private URL ticketListUrl;

    /**
     * Endpoint of TicketsByShop.
     */
    @SerializedName("tickets_by_shop_url")
    private URL ticketsByShopUrl;

    /**
     * Endpoint of Ticket.
     */
    @SerializedName("ticket_url")
    private URL ticketUrl;

    /**
     * Endpoint of CustomerData.
     */
    @SerializedName("customer_data_url")
    private URL customerDataUrl;

    /**
     * Endpoint of CustomerInfo.
     */
    @SerializedName("customer_info_url")
    private URL customerInfoUrl;

    /**
     * Endpoint of CustomerSave.
     */
    @SerializedName("customer_save_url")
    private URL customerSaveUrl;

    /**
     * Endpoint of CustomerSession.
     */
    @SerializedName("customer_session_url")
    private URL customerSessionUrl;

    /**
     * Endpoint of PasswordChange.
     */
    @SerializedName("password_change_url")
    private URL passwordChangeUrl;

    /**
     * Endpoint of PasswordReset.
     */
    @SerializedName("password_reset_url")
    private URL passwordResetUrl;

    /**
     * Endpoint of PasswordState.
     */
    @SerializedName("password_state_url")
    private URL passwordStateUrl;

    /**
     * Endpoint of PaymentMethods.
     */
    @SerializedName("payment_methods_url")
    private URL paymentMethodsUrl;

    /**
     * Endpoint of PaymentCreate.
     */
    @SerializedName("payment_create_url")
    private URL paymentCreateUrl;

    /**
     * Endpoint of PaymentInfo.
     */
    @SerializedName("payment_info_url")
    private URL paymentInfoUrl;

    /**
     * Endpoint of PaymentStatus.
     */
    @SerializedName("payment_status_url")
    private URL paymentStatusUrl;

    /**
     * Endpoint of PaymentProcess.
     */
    @SerializedName("payment_process_url")
    private URL paymentProcessUrl;

    /**
     * Endpoint of Receipt.
     */
    @SerializedName("receipt_url")
    private URL receiptUrl;

    /**
     * Endpoint of Resource.
     */
    @SerializedName("resource_url")
    private URL resourceUrl;

    /**
     * Endpoint of Log.
     */
    @SerializedName("log_url")
    private URL logUrl;

    /**
     * Endpoint of Email.
     */
    @SerializedName("email_url")
    private URL emailUrl;

    /**
     * Endpoint of LinkExternal.
     */
    @SerializedName("link_external_url")
    private URL linkExternalUrl;

    /**
     * Endpoint of LinkExternalSubmit.
     */
    @SerializedName("link_external_submit_url")
    private URL linkExternalSubmitUrl;

    /**
     * Endpoint of TConnectQuery.
     */
    @SerializedName("tconnect_query_url")
    private URL tconnectQueryUrl;

    /**
     * Endpoint of TConnectSubmit.
     */
    @SerializedName("tconnect_submit_url")
    private URL tconnectSubmitUrl;

    /**
     * Endpoint of TConnectStatus.
     */
    @SerializedName("tconnect_status_url")
    private URL tconnectStatusUrl;

    /**
     * Endpoint of TConnectJson.
     */
    @SerializedName("tconnect_json_url")
    private URL tconnectJsonUrl;

    /**
     * Endpoint of the storage API; a storage's paths are appended to it.
     */
    @SerializedName("storage_url")
    private String storageUrl;

    /**
     * URL templates of the static (encrypted) manifest, messages and products, with {lang} for the
     * customer language.
     */
    @SerializedName("static_manifest_url")
    private String staticManifestUrl;

    /**
     * Template with {lang}, filled by getStaticMessagesUrl the same way as the manifest template.
     */
    @SerializedName("static_messages_url")
    private String staticMessagesUrl;

    /**
     * Template with {lang}, filled by getStaticProductUrl.
     */
    @SerializedName("static_product_url")
    private String staticProductUrl;

    /**
     * Web page of the browser purchase, a template with {lang} for the customer language and
     * optionally {product} for the product to buy.
     */
    @SerializedName("purchase_url")
    private String purchaseUrl;

    /**
     * Web page of the product list when product_list_in_browser is set, a template with {lang}.
     */
    @SerializedName("product_list_browser_url")
    private String productListBrowserUrl;

    /**
     * Whether this backend is chosen when none is stored.
     */
    @SerializedName("default")
    private boolean defaultBackend;

    /**
     * Whether tickets are stored under the VU identifier instead of the backend key.
     */
    @SerializedName("vu_backend")
    private boolean vuBackend;

    /**
     * Whether every session counts as authenticated.
     */
    @SerializedName("always_authenticated")
    private boolean alwaysAuthenticated;

    /**
     * Anonymous (unregistered) purchase and its anonymous session.
     */
    @SerializedName("anonymous_purchase")
    private boolean anonymousPurchase;

    /**
     * Whether the ticket's Aztec code is renewed while shown.
     */
    @SerializedName("aztec_barcode_update")
    private boolean aztecBarcodeUpdate;

    /**
     * Beacon check-in on tickets.
     */
    @SerializedName("beacon")
    private boolean beacon;

    /**
     * Whether products are bought in the browser (purchase_url).
     */
    @SerializedName("browser_purchase")
    private boolean browserPurchase;

    /**
     * Whether button texts keep their case.
     */
    @SerializedName("all_caps_disabled")
    private boolean allCapsDisabled;

    /**
     * The cart.
     */
    @SerializedName("cart")
    private boolean cart;

    /**
     * Whether cart products are sent without a guid.
     */
    @SerializedName("cart_guid_disabled")
    private boolean cartGuidDisabled;

    /**
     * Whether the summary shows the cart price fields.
     */
    @SerializedName("cart_price_fields")
    private boolean cartPriceFields;

    /**
     * Licence: the change credentials screen.
     */
    @SerializedName("change_credentials")
    private boolean changeCredentials;

    /**
     * Whether the purchase confirmation dialog is skipped.
     */
    @SerializedName("confirmation_suppressed")
    private boolean confirmationSuppressed;

    /**
     * Whether the quick checkout hides the consent label.
     */
    @SerializedName("consent_label_disabled")
    private boolean consentLabelDisabled;

    /**
     * Whether a browser login must confirm the purchase.
     */
    @SerializedName("confirmed_purchase_required")
    private boolean confirmedPurchaseRequired;

    /**
     * Filling forms from the contacts.
     */
    @SerializedName("contact_import")
    private boolean contactImport;

    /**
     * Licence: native login with username and password.
     */
    @SerializedName("credential_login")
    private boolean credentialLogin;

    /**
     * Customer credits.
     */
    @SerializedName("customer_credit")
    private boolean customerCredit;

    /**
     * Whether the product form asks for the customer's consent.
     */
    @SerializedName("customer_consent")
    private boolean customerConsent;

    /**
     * Licence: the customer data screen.
     */
    @SerializedName("customer_data")
    private boolean customerData;

    /**
     * Prefilling customer fields at an unregistered purchase.
     */
    @SerializedName("customer_prefill")
    private boolean customerPrefill;

    /**
     * Licence: the dashboard.
     */
    @SerializedName("dashboard")
    private boolean dashboard;

    /**
     * A default payment method for quick checkout.
     */
    @SerializedName("default_payment")
    private boolean defaultPayment;

    /**
     * Payment without a login.
     */
    @SerializedName("direct_payment")
    private boolean directPayment;

    /**
     * Whether zone lists keep duplicate values.
     */
    @SerializedName("duplicates_allowed")
    private boolean duplicatesAllowed;

    /**
     * Whether product data is loaded from the API instead of static files.
     */
    @SerializedName("dynamic_content")
    private boolean dynamicContent;

    /**
     * Licence: an outside tracker.
     */
    @SerializedName("external_tracking")
    private boolean externalTracking;

    /**
     * Favorite products.
     */
    @SerializedName("favorites")
    private boolean favorites;

    /**
     * Licence: product filter strings.
     */
    @SerializedName("filter_string_licence")
    private boolean filterStringLicence;

    /**
     * Confirmation and login by fingerprint.
     */
    @SerializedName("fingerprint")
    private boolean fingerprint;

    /**
     * The forgot password action.
     */
    @SerializedName("forgot_password")
    private boolean forgotPassword;

    /**
     * Whether forgot password opens forgot_password_url in a web view.
     */
    @SerializedName("forgot_password_webview")
    private boolean forgotPasswordWebview;

    /**
     * Locating the user for station fields.
     */
    @SerializedName("geolocation")
    private boolean geolocation;

    /**
     * The journey planner.
     */
    @SerializedName("journey_planner")
    private boolean journeyPlanner;

    /**
     * Links from tickets to the journey planner.
     */
    @SerializedName("journey_planner_link")
    private boolean journeyPlannerLink;

    /**
     * The dashboard's link panel.
     */
    @SerializedName("link_panel")
    private boolean linkPanel;

    /**
     * Licence: the location picker.
     */
    @SerializedName("location_picker")
    private boolean locationPicker;

    /**
     * Searching locations on the server.
     */
    @SerializedName("location_search")
    private boolean locationSearch;

    /**
     * Whether the login form is placed at the bottom.
     */
    @SerializedName("login_form_bottom")
    private boolean loginFormBottom;

    /**
     * Whether the backend has a shop server.
     */
    @SerializedName("mobile_shop_server")
    private boolean mobileShopServer;

    /**
     * Ticket notifications.
     */
    @SerializedName("notifications")
    private boolean notifications;

    /**
     * Stored payment methods.
     */
    @SerializedName("payment")
    private boolean payment;

    /**
     * Whether the number of stored payment methods is limited.
     */
    @SerializedName("payment_count_limited")
    private boolean paymentCountLimited;

    /**
     * Personalized tickets.
     */
    @SerializedName("personalization")
    private boolean personalization;

    /**
     * Whether product lists show prices.
     */
    @SerializedName("product_prices")
    private boolean productPrices;

    /**
     * Licence: product data reverse search.
     */
    @SerializedName("product_data_reverse_search")
    private boolean productDataReverseSearch;

    /**
     * Licence: the product list.
     */
    @SerializedName("product_list")
    private boolean productList;

    /**
     * Whether the product list is the web page of product_list_browser_url.
     */
    @SerializedName("product_list_in_browser")
    private boolean productListInBrowser;

    /**
     * Whether the product list is paged by category.
     */
    @SerializedName("product_list_pager")
    private boolean productListPager;

    /**
     * Whether purchaseable checks always pass.
     */
    @SerializedName("purchase_check_skipped")
    private boolean purchaseCheckSkipped;

    /**
     * Whether buying is switched off.
     */
    @SerializedName("purchase_disabled")
    private boolean purchaseDisabled;

    /**
     * Receipts of purchases.
     */
    @SerializedName("receipts")
    private boolean receipts;

    /**
     * Buying a ticket again.
     */
    @SerializedName("buy_again")
    private boolean buyAgain;

    /**
     * Registration of new customers.
     */
    @SerializedName("registration")
    private boolean registration;

    /**
     * Whether registration opens registration_url in a web view.
     */
    @SerializedName("registration_webview")
    private boolean registrationWebview;

    /**
     * Licence: season ticket management.
     */
    @SerializedName("season_ticket_management")
    private boolean seasonTicketManagement;

    /**
     * Device identifiers from the secure ticketing SDK.
     */
    @SerializedName("secure_ticketing")
    private boolean secureTicketing;

    /**
     * Whether the ticket list offers the shop.
     */
    @SerializedName("shop")
    private boolean shop;

    /**
     * App shortcuts.
     */
    @SerializedName("shortcuts")
    private boolean shortcuts;

    /**
     * Whether a downloaded ticket is opened at once.
     */
    @SerializedName("show_ticket_after_download")
    private boolean showTicketAfterDownload;

    /**
     * Whether zone lists are sorted.
     */
    @SerializedName("sorting")
    private boolean sorting;

    /**
     * The stay logged in option.
     */
    @SerializedName("stay_logged_in")
    private boolean stayLoggedIn;

    /**
     * Swipe to buy in quick checkout.
     */
    @SerializedName("swipe_to_buy")
    private boolean swipeToBuy;

    /**
     * The ticket screen's brightness toggle.
     */
    @SerializedName("brightness_toggle")
    private boolean brightnessToggle;

    /**
     * Whether tickets are synced after a confirmed purchase.
     */
    @SerializedName("sync_tickets")
    private boolean syncTickets;

    /**
     * Licence: Tickeos Connect login.
     */
    @SerializedName("tconnect")
    private boolean tconnect;

    /**
     * Whether Tickeos Connect servers are stored.
     */
    @SerializedName("tconnect_server")
    private boolean tconnectServer;

    /**
     * Whether the dashboard shows ticket meta data.
     */
    @SerializedName("ticket_meta")
    private boolean ticketMeta;

    /**
     * Whether the dashboard shows ticket notifications.
     */
    @SerializedName("ticket_notification")
    private boolean ticketNotification;

    /**
     * Payment by stored token.
     */
    @SerializedName("token_payment")
    private boolean tokenPayment;

    /**
     * Whether the validity hint is always shown.
     */
    @SerializedName("validity_hint_forced")
    private boolean validityHintForced;

    /**
     * Vouchers.
     */
    @SerializedName("voucher")
    private boolean voucher;

    /**
     * Whether the product list hides the voucher button.
     */
    @SerializedName("voucher_button_hidden")
    private boolean voucherButtonHidden;

    /**
     * Scanning vouchers.
     */
    @SerializedName("voucher_scan")
    private boolean voucherScan;

    /**
     * Products shown as web pages on the dashboard.
     */
    @SerializedName("webview_products")
    private boolean webviewProducts;

    /**
     * Null when the JSON has no id. getKey, getIdentifier and getBackendKey read the same field,
     * so the four can never disagree.
     */
    public String getId() {
        return id;
    }

    /**
     * Same value as getId.
     */
    public String getKey() {
        return id;
    }

    /**
     * Same value as getId.
     */
    public String getIdentifier() {
        return id;
    }

    /**
     * Same value as getId.
     */
    public String getBackendKey() {
        return id;
    }

    /**
     * Returns the configured name until setName replaces it.
     */
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getOrigin() {
        return origin;
    }

    /**
     * Returned whether or not isVuBackend is set; it matters only together with that flag.
     */
    public String getVuIdentifier() {
        return vuIdentifier;
    }

    public String getSigningKey() {
        return signingKey;
    }

    public String getTrackingPrefix() {
        return trackingPrefix;
    }

    public String getCreditTableName() {
        return creditTableName;
    }

    /**
     * getLayoutPrefix and getLayoutName return this same name. None of the three appends a suffix,
     * so any suffix is left to the caller.
     */
    public String getLayoutBlockName() {
        return layoutBlockName;
    }

    /**
     * Same field as getLayoutBlockName.
     */
    public String getLayoutPrefix() {
        return layoutBlockName;
    }

    /**
     * Same field as getLayoutBlockName.
     */
    public String getLayoutName() {
        return layoutBlockName;
    }

    /**
     * This class does not apply the fallback itself; it only returns the name.
     */
    public String getDefaultLayoutBlockName() {
        return defaultLayoutBlockName;
    }

    /**
     * A resource name as text, not a resource id. Resolving it is left to callers.
     */
    public String getBackgroundDrawableName() {
        return backgroundDrawableName;
    }

    /**
     * A name, not a resource id. Resolving the raw resource is left to callers.
     */
    public String getFieldsResourceName() {
        return fieldsResourceName;
    }

    public String getInfoOptionsFile() {
        return infoOptionsFile;
    }

    public String getServiceOptionsFile() {
        return serviceOptionsFile;
    }

    public String getDefaultTmsService() {
        return defaultTmsService;
    }

    /**
     * The raw text of base_url, never parsed here; getHost is the method that parses it.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Same string as getBaseUrl.
     */
    public String getServerUrl() {
        return baseUrl;
    }

    public String getRegistrationPath() {
        return registrationPath;
    }

    public String getUsernameParameter() {
        return usernameParameter;
    }

    /**
     * These page addresses stay plain strings and are never parsed by this class, so a malformed
     * one is not noticed here.
     */
    public String getRegistrationUrl() {
        return registrationUrl;
    }

    public String getRegistrationDoneUrl() {
        return registrationDoneUrl;
    }

    public String getForgotPasswordUrl() {
        return forgotPasswordUrl;
    }

    public String getForgotPasswordDoneUrl() {
        return forgotPasswordDoneUrl;
    }

    public String getLoginDoneUrl() {
        return loginDoneUrl;
    }

    public String getPurchaseDoneUrl() {
        return purchaseDoneUrl;
    }

    public String getCancelUrl() {
        return cancelUrl;
    }

    /**
     * Milliseconds, and 0 when the key is absent. For example 900000 is 15 minutes.
     */
    public long getCartProductLifeTime() {
        return cartProductLifetime;
    }

    /**
     * Milliseconds, and 0 when the key is absent. For example 30000 is 30 seconds.
     */
    public long getRetryWaitMillis() {
        return retryWaitMillis;
    }

    /**
     * Compare with System.currentTimeMillis(). Check for 0 first, since 0 means no end and would
     * otherwise count as already past.
     */
    public long getValidUntil() {
        return validUntil;
    }

    /**
     * Gson parses endpoint URLs when it reads the configuration, so a malformed one fails there
     * rather than at the request. An absent key leaves null.
     */
    public URL getLoginUrl() {
        return loginUrl;
    }

    public URL getLogoutUrl() {
        return logoutUrl;
    }

    public URL getManifestUrl() {
        return manifestUrl;
    }

    public URL getMessagesUrl() {
        return messagesUrl;
    }

    /**
     * Not the same as getProductListUrl(Context), which fills product_list_browser_url for the
     * browser list.
     */
    public URL getProductListUrl() {
        return productListUrl;
    }

    public URL getProductSearchUrl() {
        return productSearchUrl;
    }

    public URL getProductUpdateUrl() {
        return productUpdateUrl;
    }

    public URL getCartPriceUrl() {
        return cartPriceUrl;
    }

    public URL getContingentUrl() {
        return contingentUrl;
    }

    public URL getBuyUrl() {
        return buyUrl;
    }

    public URL getTicketListUrl() {
        return ticketListUrl;
    }

    public URL getTicketsByShopUrl() {
        return ticketsByShopUrl;
    }

    public URL getTicketUrl() {
        return ticketUrl;
    }

    public URL getCustomerDataUrl() {
        return customerDataUrl;
    }

    public URL getCustomerInfoUrl() {
        return customerInfoUrl;
    }

    public URL getCustomerSaveUrl() {
        return customerSaveUrl;
    }

    public URL getCustomerSessionUrl() {
        return customerSessionUrl;
    }

    public URL getPasswordChangeUrl() {
        return passwordChangeUrl;
    }

    public URL getPasswordResetUrl() {
        return passwordResetUrl;
    }

    public URL getPasswordStateUrl() {
        return passwordStateUrl;
    }

    public URL getPaymentMethodsUrl() {
        return paymentMethodsUrl;
    }

    public URL getPaymentCreateUrl() {
        return paymentCreateUrl;
    }

    public URL getPaymentInfoUrl() {
        return paymentInfoUrl;
    }

    public URL getPaymentStatusUrl() {
        return paymentStatusUrl;
    }

    public URL getPaymentProcessUrl() {
        return paymentProcessUrl;
    }

    public URL getReceiptUrl() {
        return receiptUrl;
    }

    /**
     * A parsed endpoint, unlike storage_url, which stays text until getStorageUrl joins a path.
     */
    public URL getResourceUrl() {
        return resourceUrl;
    }

    public URL getLogUrl() {
        return logUrl;
    }

    public URL getEmailUrl() {
        return emailUrl;
    }

    public URL getLinkExternalUrl() {
        return linkExternalUrl;
    }

    public URL getLinkExternalSubmitUrl() {
        return linkExternalSubmitUrl;
    }

    public URL getTConnectQueryUrl() {
        return tconnectQueryUrl;
    }

    public URL getTConnectSubmitUrl() {
        return tconnectSubmitUrl;
    }

    public URL getTConnectStatusUrl() {
        return tconnectStatusUrl;
    }

    public URL getTConnectJsonUrl() {
        return tconnectJsonUrl;
    }

    /**
     * True only when the JSON sets default to true.
     */
    public boolean isDefault() {
        return defaultBackend;
    }

    /**
     * When true, getVuIdentifier instead of getId names the key tickets are stored under.
     */
    public boolean isVuBackend() {
        return vuBackend;
    }

    public boolean isAlwaysAuthenticated() {
        return alwaysAuthenticated;
    }

    /**
     * Five getters, this one and the four below, read anonymousPurchase, so one JSON key switches
     * them together.
     */
    public boolean isAnonymousPurchaseEnabled() {
        return anonymousPurchase;
    }

    /**
     * Same field as isAnonymousPurchaseEnabled.
     */
    public boolean supportsAnonymousPurchase() {
        return anonymousPurchase;
    }

    /**
     * Same field as isAnonymousPurchaseEnabled.
     */
    public boolean hasAnonymousCheckout() {
        return anonymousPurchase;
    }

    /**
     * Same field as isAnonymousPurchaseEnabled.
     */
    public boolean supportsUnregisteredPurchase() {
        return anonymousPurchase;
    }

    /**
     * Same field as isAnonymousPurchaseEnabled.
     */
    public boolean supportsAnonymous() {
        return anonymousPurchase;
    }

    public boolean isAztecBarcodeUpdateEnabled() {
        return aztecBarcodeUpdate;
    }

    /**
     * isBeaconSupported reads the same field.
     */
    public boolean isBeaconEnabled() {
        return beacon;
    }

    public boolean isBeaconSupported() {
        return beacon;
    }

    public boolean isBrowserPurchaseEnabled() {
        return browserPurchase;
    }

    /**
     * True keeps the case of button text. isButtonTextCaseKept gives the same value under a
     * positive name.
     */
    public boolean isAllCapsDisabled() {
        return allCapsDisabled;
    }

    /**
     * Same field as isAllCapsDisabled.
     */
    public boolean isButtonTextCaseKept() {
        return allCapsDisabled;
    }

    /**
     * isCartEnabled reads the same field.
     */
    public boolean hasCart() {
        return cart;
    }

    public boolean isCartEnabled() {
        return cart;
    }

    public boolean isCartGuidDisabled() {
        return cartGuidDisabled;
    }

    public boolean hasCartPriceFields() {
        return cartPriceFields;
    }

    public boolean canChangeCredentials() {
        return changeCredentials;
    }

    public boolean isConfirmationSuppressed() {
        return confirmationSuppressed;
    }

    public boolean isConsentLabelDisabled() {
        return consentLabelDisabled;
    }

    public boolean requiresConfirmedPurchase() {
        return confirmedPurchaseRequired;
    }

    /**
     * isFillWithContactEnabled and supportsContactImport both read contactImport.
     */
    public boolean isFillWithContactEnabled() {
        return contactImport;
    }

    public boolean supportsContactImport() {
        return contactImport;
    }

    /**
     * hasNativeLogin, supportsUserLogin, isCredentialLogin and isCredentialLoginEnabled all read
     * credentialLogin.
     */
    public boolean hasNativeLogin() {
        return credentialLogin;
    }

    /**
     * Same field as hasNativeLogin.
     */
    public boolean supportsUserLogin() {
        return credentialLogin;
    }

    /**
     * Same field as hasNativeLogin.
     */
    public boolean isCredentialLogin() {
        return credentialLogin;
    }

    /**
     * Same field as hasNativeLogin.
     */
    public boolean isCredentialLoginEnabled() {
        return credentialLogin;
    }

    /**
     * supportsCustomerCredit, isCreditsEnabled and isCreditTabEnabled all read customerCredit.
     */
    public boolean supportsCustomerCredit() {
        return customerCredit;
    }

    /**
     * Same field as supportsCustomerCredit.
     */
    public boolean isCreditsEnabled() {
        return customerCredit;
    }

    /**
     * Same field as supportsCustomerCredit.
     */
    public boolean isCreditTabEnabled() {
        return customerCredit;
    }

    public boolean isCustomerConsentEnabled() {
        return customerConsent;
    }

    public boolean hasCustomerData() {
        return customerData;
    }

    /**
     * supportsCustomerPrefill reads the same field.
     */
    public boolean isCustomerPrefillEnabled() {
        return customerPrefill;
    }

    public boolean supportsCustomerPrefill() {
        return customerPrefill;
    }

    /**
     * isDashboardEnabled reads the same field.
     */
    public boolean hasDashboard() {
        return dashboard;
    }

    public boolean isDashboardEnabled() {
        return dashboard;
    }

    /**
     * supportsDefaultPayment reads the same field.
     */
    public boolean isDefaultPaymentEnabled() {
        return defaultPayment;
    }

    public boolean supportsDefaultPayment() {
        return defaultPayment;
    }

    public boolean isDirectPaymentEnabled() {
        return directPayment;
    }

    public boolean allowsDuplicates() {
        return duplicatesAllowed;
    }

    /**
     * False selects the static files instead of the API.
     */
    public boolean supportsDynamicContent() {
        return dynamicContent;
    }

    public boolean hasExternalTracking() {
        return externalTracking;
    }

    /**
     * hasFavorites, hasFavoriteProducts, isFavoritesEnabled and isFavouritesEnabled, differing
     * only in spelling, all read favorites.
     */
    public boolean hasFavorites() {
        return favorites;
    }

    public boolean hasFavoriteProducts() {
        return favorites;
    }

    public boolean isFavoritesEnabled() {
        return favorites;
    }

    /**
     * Same field as hasFavorites.
     */
    public boolean isFavouritesEnabled() {
        return favorites;
    }

    public boolean hasFilterStringLicence() {
        return filterStringLicence;
    }

    /**
     * isFingerprintConfirmationEnabled, supportsFingerprint and supportsBiometricLogin all read
     * fingerprint.
     */
    public boolean isFingerprintConfirmationEnabled() {
        return fingerprint;
    }

    public boolean supportsFingerprint() {
        return fingerprint;
    }

    public boolean supportsBiometricLogin() {
        return fingerprint;
    }

    /**
     * forgot_password and forgot_password_webview are separate keys, and each getter returns its
     * own flag regardless of the other.
     */
    public boolean isForgotPasswordEnabled() {
        return forgotPassword;
    }

    public boolean isForgotPasswordWebview() {
        return forgotPasswordWebview;
    }

    /**
     * supportsGeolocation reads the same field.
     */
    public boolean isGeolocationEnabled() {
        return geolocation;
    }

    public boolean supportsGeolocation() {
        return geolocation;
    }

    /**
     * hasJourneyPlanner, isJourneyPlannerEnabled and hasRoutePlanner all read journeyPlanner.
     * hasJourneyPlannerLink reads a separate key.
     */
    public boolean hasJourneyPlanner() {
        return journeyPlanner;
    }

    public boolean isJourneyPlannerEnabled() {
        return journeyPlanner;
    }

    public boolean hasRoutePlanner() {
        return journeyPlanner;
    }

    public boolean hasJourneyPlannerLink() {
        return journeyPlannerLink;
    }

    public boolean isLinkPanelEnabled() {
        return linkPanel;
    }

    /**
     * isLocationPickerEnabled reads the same field. supportsLocationSearch reads a separate key.
     */
    public boolean hasLocationPicker() {
        return locationPicker;
    }

    public boolean isLocationPickerEnabled() {
        return locationPicker;
    }

    public boolean supportsLocationSearch() {
        return locationSearch;
    }

    public boolean isLoginFormBottom() {
        return loginFormBottom;
    }

    public boolean hasMobileShopServer() {
        return mobileShopServer;
    }

    /**
     * hasNotifications, isNotificationsEnabled and usesNotifications all read notifications.
     * isTicketNotificationEnabled reads a separate key.
     */
    public boolean hasNotifications() {
        return notifications;
    }

    public boolean isNotificationsEnabled() {
        return notifications;
    }

    public boolean usesNotifications() {
        return notifications;
    }

    public boolean supportsPayment() {
        return payment;
    }

    public boolean isPaymentCountLimited() {
        return paymentCountLimited;
    }

    public boolean isPersonalizationEnabled() {
        return personalization;
    }

    /**
     * isPriceDisplayEnabled reads the same field.
     */
    public boolean supportsProductPrices() {
        return productPrices;
    }

    public boolean isPriceDisplayEnabled() {
        return productPrices;
    }

    public boolean hasProductDataReverseSearch() {
        return productDataReverseSearch;
    }

    /**
     * hasProductList, isProductListEnabled and isProductListFeatureEnabled all read productList.
     */
    public boolean hasProductList() {
        return productList;
    }

    public boolean isProductListEnabled() {
        return productList;
    }

    public boolean isProductListFeatureEnabled() {
        return productList;
    }

    /**
     * When true, getProductListUrl(Context) gives the page to open.
     */
    public boolean isProductListInBrowser() {
        return productListInBrowser;
    }

    /**
     * usesPagerProductList, usesProductListPager and isProductListPagerEnabled all read
     * productListPager.
     */
    public boolean usesPagerProductList() {
        return productListPager;
    }

    public boolean usesProductListPager() {
        return productListPager;
    }

    public boolean isProductListPagerEnabled() {
        return productListPager;
    }

    public boolean isPurchaseCheckSkipped() {
        return purchaseCheckSkipped;
    }

    public boolean isPurchaseDisabled() {
        return purchaseDisabled;
    }

    /**
     * canRequestReceipt reads the same field.
     */
    public boolean hasReceipts() {
        return receipts;
    }

    public boolean canRequestReceipt() {
        return receipts;
    }

    /**
     * supportsBuyAgain reads the same field.
     */
    public boolean hasBuyAgain() {
        return buyAgain;
    }

    public boolean supportsBuyAgain() {
        return buyAgain;
    }

    /**
     * registration and registration_webview are separate keys, and neither getter looks at the
     * other.
     */
    public boolean isRegistrationEnabled() {
        return registration;
    }

    public boolean isRegistrationWebview() {
        return registrationWebview;
    }

    public boolean hasSeasonTicketManagement() {
        return seasonTicketManagement;
    }

    /**
     * isSecureTicketingEnabled reads the same field.
     */
    public boolean usesSecureTicketing() {
        return secureTicketing;
    }

    public boolean isSecureTicketingEnabled() {
        return secureTicketing;
    }

    public boolean isShopEnabled() {
        return shop;
    }

    public boolean isShortcutsEnabled() {
        return shortcuts;
    }

    public boolean isShowTicketAfterDownload() {
        return showTicketAfterDownload;
    }

    public boolean isSortingEnabled() {
        return sorting;
    }

    public boolean isStayLoggedInEnabled() {
        return stayLoggedIn;
    }

    public boolean isSwipeToBuyEnabled() {
        return swipeToBuy;
    }

    public boolean supportsBrightnessToggle() {
        return brightnessToggle;
    }

    public boolean shouldSyncTickets() {
        return syncTickets;
    }

    /**
     * Five getters read tconnect. supportsTConnect and supportsTconnect differ only in the case of
     * one letter. hasTConnectServer reads a separate key.
     */
    public boolean hasTickeosConnect() {
        return tconnect;
    }

    public boolean isTConnectEnabled() {
        return tconnect;
    }

    public boolean supportsTConnect() {
        return tconnect;
    }

    public boolean supportsTconnect() {
        return tconnect;
    }

    public boolean isTConnect() {
        return tconnect;
    }

    public boolean hasTConnectServer() {
        return tconnectServer;
    }

    public boolean isTicketMetaEnabled() {
        return ticketMeta;
    }

    public boolean isTicketNotificationEnabled() {
        return ticketNotification;
    }

    public boolean isTokenPaymentEnabled() {
        return tokenPayment;
    }

    public boolean isValidityHintForced() {
        return validityHintForced;
    }

    /**
     * voucher, voucher_button_hidden and voucher_scan are separate keys; no getter here derives
     * one from another.
     */
    public boolean isVoucherEnabled() {
        return voucher;
    }

    public boolean isVoucherButtonHidden() {
        return voucherButtonHidden;
    }

    public boolean supportsVoucherScan() {
        return voucherScan;
    }

    public boolean isWebviewProductsEnabled() {
        return webviewProducts;
    }

    /**
     * Overrides the configured display name for every later getName call.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes the icon_url field, not an endpoint.
     */
    public void setUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Host of base_url.
     */
    public String getHost() {
        return toUrl(baseUrl).getHost();
    }

    /**
     * The bare product token. getUserAgent(Context) adds the platform details.
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * The User-Agent of requests: the configured product token, the Android release and the app's
     * package.
     */
    public String getUserAgent(Context context) {
        // user_agent, then " (Android ", the release, "; ", the package name and ")". For the
        // token Shop and package org.example.app this gives "Shop (Android <release>;
        // org.example.app)".
        return userAgent + " (Android " + Build.VERSION.RELEASE + "; " + context.getPackageName() + ")";
    }

    public TimeZone getTimeZone() {
        // Builds a new TimeZone on each call. An ID Java does not know, e.g. a misspelt
        // "Europe/Berln", quietly yields GMT.
        return TimeZone.getTimeZone(timeZone);
    }

    public List<String> getLicenses() {
        // Returns the backing list, not a copy, so a caller's changes are seen by all later
        // callers. An absent key keeps the initial empty list.
        return licenses;
    }

    /**
     * storage_url for a null path, else storage_url + "/" + path.
     */
    public URL getStorageUrl(String path) {
        // A null path returns storage_url itself, parsed as is.
        if (path == null) {
            return toUrl(storageUrl);
        }
        return toUrl(storageUrl.endsWith("/") ? storageUrl + path : storageUrl + "/" + path);
    }

    public URL getStaticManifestUrl(String language) {
        return toUrl(staticManifestUrl.replace(LANGUAGE_PLACEHOLDER, language));
    }

    public URL getStaticMessagesUrl(String language) {
        // Same {lang} substitution, on static_messages_url.
        return toUrl(staticMessagesUrl.replace(LANGUAGE_PLACEHOLDER, language));
    }

    public URL getStaticProductUrl(String language) {
        // Same {lang} substitution, on static_product_url.
        return toUrl(staticProductUrl.replace(LANGUAGE_PLACEHOLDER, language));
    }

    /**
     * purchase_url in the customer language, without a product.
     */
    public String getPurchaseUrl(Context context) {
        // Every {product} is replaced by the empty string. With language de,
        // ".../{lang}/buy?p={product}" becomes ".../de/buy?p=". The result is text and is not
        // checked as a URL.
        return purchaseUrl.replace(LANGUAGE_PLACEHOLDER, getLanguage(context)).replace(PRODUCT_PLACEHOLDER, "");
    }

    /**
     * purchase_url in the customer language, for the given product.
     */
    public String getPurchaseUrl(Context context, TickeosLibraryProduct product) {
        // The identifier is encoded as UTF-8 form data, so JSON text {"id":1} becomes
        // %7B%22id%22%3A1%7D and a space becomes +. A null product leaves {product} empty.
        // String.valueOf turns a null identifier into the text null.
        String identifier = product == null ? "" : encode(String.valueOf(product.getProductIdentifier()));
        return purchaseUrl.replace(LANGUAGE_PLACEHOLDER, getLanguage(context)).replace(PRODUCT_PLACEHOLDER, identifier);
    }

    /**
     * product_list_browser_url in the customer language.
     */
    public String getProductListUrl(Context context) {
        // Fills only {lang}; this template has no {product}. The result is text, not a parsed URL.
        return productListBrowserUrl.replace(LANGUAGE_PLACEHOLDER, getLanguage(context));
    }

    /**
     * The customer language, as requests send it in Accept-Language.
     */
    private static String getLanguage(Context context) {
        // Read from shared preferences on every call, with "en" passed as the default, so a
        // changed language shows in the next URL built.
        return SharedPrefs.getString(context, MobileShopPrefKey.CUSTOMER_LANGUAGE, "en");
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run. It turns the checked exception into an unchecked one.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The URL of a configured address. The configuration is the licence's: a malformed address
     * there is a broken configuration.
     */
    private static URL toUrl(String address) {
        try {
            // Wraps the checked MalformedURLException so callers need not catch it, and the
            // message names the address that failed.
            return new URL(address);
        } catch (MalformedURLException e) {
            throw new IllegalStateException("Malformed URL in backend configuration: " + address, e);
        }
    }
}
