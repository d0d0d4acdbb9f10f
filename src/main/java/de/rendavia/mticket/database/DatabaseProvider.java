/*
 * Creates and opens the library's SQLite file through SQLiteOpenHelper. The schema is a fixed
 * array of CREATE TABLE statements that onCreate runs on a new file, plus a parallel list of table
 * names that onUpgrade drops before it builds everything again. getInstance keeps one static
 * helper bound to the application context and builds a new one only when it is handed a different
 * application context. The helper opens the file lazily, so onCreate or onUpgrade run on the first
 * getReadableDatabase or getWritableDatabase call, not when the helper is built.
 */
package de.rendavia.mticket.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's one SQLite database. It creates the tables the stores read and write, with the
 * columns of their column enums. There is one instance per application.
 */
public class DatabaseProvider extends SQLiteOpenHelper {

    /**
     * The file lives in the app's database directory under this name; a different name would open
     * a new, empty file and leave the old data where it is.
     */
    private static final String DATABASE_NAME = "mticket.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on every install whose stored version is
     * lower. For example, going to 2 on a device at 1 runs onUpgrade(db, 1, 2): that drops all 20
     * tables and recreates them, so every stored ticket, product and favorite is lost.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * onCreate runs these in array order, one execSQL call per string, so each string must hold
     * exactly one statement. The UNIQUE constraints, such as (purchase_id, backend_key) on ticket
     * and ticket_meta, allow one row per pair. A second insert with the same pair then fails or
     * replaces the row, depending on the conflict algorithm the writing store uses.
     */
    private static final String[] TABLES = {
            "CREATE TABLE ticket (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "ticket_id TEXT, " +
                    "purchase_id TEXT, " +
                    "backend_key TEXT, " +
                    "meta TEXT, " +
                    "meta_signature TEXT, " +
                    "template TEXT, " +
                    "template_signature TEXT, " +
                    "certificate TEXT, " +
                    "aztec_content TEXT, " +
                    "UNIQUE (purchase_id, backend_key))",
            "CREATE TABLE ticket_meta (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "purchase_id TEXT, " +
                    "backend_key TEXT, " +
                    "purchase_datetime INTEGER, " +
                    "validity_begin INTEGER, " +
                    "validity_end INTEGER, " +
                    "anonymous INTEGER, " +
                    "meta TEXT, " +
                    "UNIQUE (purchase_id, backend_key))",
            "CREATE TABLE product (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "product_identifier TEXT UNIQUE, " +
                    "ticket_name TEXT, " +
                    "ticket_matching_name TEXT, " +
                    "ticket_description TEXT, " +
                    "ticket_description_html TEXT, " +
                    "vu_name TEXT, " +
                    "vu_role TEXT, " +
                    "sort_order INTEGER, " +
                    "visible INTEGER, " +
                    "number_of_tarif_zones INTEGER, " +
                    "number_of_required_tarif_zones INTEGER, " +
                    "tarif_zones_label TEXT, " +
                    "tarif_zones_content_type TEXT, " +
                    "tarif_zones_min_length INTEGER, " +
                    "tarif_zones_max_length INTEGER, " +
                    "sale_date_from INTEGER, " +
                    "sale_date_to INTEGER, " +
                    "anonymous INTEGER, " +
                    "is_unsalebale INTEGER, " +
                    "instantly_validity_hint TEXT, " +
                    "divergent_price_hint TEXT, " +
                    "purchasable_via_timetable INTEGER, " +
                    "visible_in_productlist INTEGER, " +
                    "purchase_only_with_product_voucher INTEGER, " +
                    "external_id TEXT, " +
                    "process_change_relation TEXT, " +
                    "storable_as_favorite INTEGER, " +
                    "needs_authentication INTEGER, " +
                    "semester_type INTEGER, " +
                    "top_seller INTEGER, " +
                    "top_seller_sort_order INTEGER, " +
                    "top_seller_category_name TEXT, " +
                    "starting_price TEXT, " +
                    "currency TEXT, " +
                    "blocks TEXT, " +
                    "contingent_request_required INTEGER, " +
                    "master_type TEXT, " +
                    "next_action TEXT)",
            "CREATE TABLE product_presets (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "identifier TEXT UNIQUE, " +
                    "cart_product TEXT)",
            "CREATE TABLE favorite (" +
                    "favorite_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "backend_key TEXT, " +
                    "favorite_order INTEGER, " +
                    "favorite_name TEXT, " +
                    "favorite_product_id TEXT, " +
                    "favorite_product_identifier TEXT, " +
                    "product_ref TEXT, " +
                    "product_path TEXT, " +
                    "favorite_field_values TEXT, " +
                    "favorite_field_summary TEXT, " +
                    "next_action_type TEXT, " +
                    "next_action TEXT)",
            "CREATE TABLE personal_top_seller (" +
                    "personal_top_seller_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "backend_key TEXT, " +
                    "customer_code TEXT, " +
                    "personal_top_seller_order INTEGER, " +
                    "personal_top_seller_name TEXT, " +
                    "personal_top_seller_ticket_description TEXT, " +
                    "personal_top_seller_product_identifier TEXT, " +
                    "personal_top_seller_parameters TEXT, " +
                    "personal_top_seller_parameters_hash TEXT, " +
                    "personal_top_seller_weight TEXT, " +
                    "next_action_type TEXT, " +
                    "next_action TEXT)",
            "CREATE TABLE resource (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "backend TEXT, " +
                    "identifier TEXT, " +
                    "hash TEXT, " +
                    "mimetype TEXT, " +
                    "size INTEGER, " +
                    "url TEXT, " +
                    "UNIQUE (identifier, backend))",
            "CREATE TABLE resource_hash (" +
                    "backend TEXT PRIMARY KEY, " +
                    "hash TEXT)",
            "CREATE TABLE storage (" +
                    "storage_name_and_key TEXT PRIMARY KEY, " +
                    "name TEXT, " +
                    "key TEXT, " +
                    "value TEXT, " +
                    "updated_at INTEGER)",
            "CREATE TABLE tconnect_server (" +
                    "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "backend TEXT, " +
                    "server_id TEXT UNIQUE, " +
                    "label TEXT, " +
                    "auth_uri TEXT, " +
                    "done_uri TEXT, " +
                    "registration_done_uri TEXT, " +
                    "request_code_param TEXT, " +
                    "request_error_param TEXT, " +
                    "request_error_desc_param TEXT, " +
                    "logo_ident TEXT)",
            // "from" and "to" are SQL keywords, so the message store quotes them.
            "CREATE TABLE message (" +
                    "id TEXT PRIMARY KEY, " +
                    "\"from\" INTEGER, " +
                    "\"to\" INTEGER, " +
                    "type TEXT, " +
                    "interval TEXT, " +
                    "title TEXT, " +
                    "content TEXT, " +
                    "actions TEXT)",
            "CREATE TABLE message_history (" +
                    "id TEXT PRIMARY KEY, " +
                    "lastShownDate INTEGER, " +
                    "lastShownSessionId TEXT, " +
                    "lastCancelDate INTEGER, " +
                    "lastCancelSessionId TEXT, " +
                    "neverShowAgain INTEGER)",
            "CREATE TABLE semester (" +
                    "semester_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name TEXT, " +
                    "semester_type INTEGER, " +
                    "begin INTEGER, " +
                    "end INTEGER)",
            "CREATE TABLE holidays (" +
                    "holidays_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "holidays INTEGER)",
            "CREATE TABLE htaccess_storage (" +
                    "htaccess_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "protocol TEXT, " +
                    "port INTEGER, " +
                    "host TEXT, " +
                    "realm TEXT, " +
                    "username TEXT, " +
                    "password TEXT, " +
                    "UNIQUE (protocol, port, host, realm))",
            "CREATE TABLE log (" +
                    "log_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "message TEXT)",
            "CREATE TABLE credit (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "backend TEXT, " +
                    "credit TEXT, " +
                    "UNIQUE (backend, credit))",
            "CREATE TABLE location (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "location_id TEXT, " +
                    "type INTEGER, " +
                    "name TEXT, " +
                    "region TEXT, " +
                    "complete_name TEXT UNIQUE, " +
                    "lat REAL, " +
                    "lon REAL, " +
                    "time INTEGER)",
            "CREATE TABLE ticket_user (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "first_name TEXT, " +
                    "last_name TEXT, " +
                    "personalization TEXT, " +
                    "image BLOB)",
            "CREATE TABLE invocation (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "time INTEGER, " +
                    "level INTEGER, " +
                    "method TEXT, " +
                    "status INTEGER, " +
                    "arguments TEXT, " +
                    "result TEXT, " +
                    "error TEXT)"
    };

    /**
     * Must name every table that TABLES creates, spelled the same way. If a table were missing
     * here, onUpgrade would leave it in place, and the following CREATE TABLE would fail because
     * the table already exists. Both arrays hold the same 20 tables.
     */
    private static final String[] TABLE_NAMES = {"ticket", "ticket_meta", "product", "product_presets",
            "favorite", "personal_top_seller", "resource", "resource_hash", "storage", "tconnect_server",
            "message", "message_history", "semester", "holidays", "htaccess_storage", "log", "credit",
            "location", "ticket_user", "invocation"};

    /**
     * Read and replaced only inside the synchronized getInstance, so concurrent callers cannot end
     * up with two helpers built at the same moment.
     */
    private static DatabaseProvider instance;

    /**
     * Always the application context, never the caller's own; getInstance compares it by reference
     * to decide whether the cached helper still fits.
     */
    private final Context context;

    /**
     * Private, so getInstance is the only place a helper is built. The null cursor factory makes
     * queries return the platform's default cursors.
     */
    private DatabaseProvider(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The provider of the application the context belongs to.
     */
    public static synchronized DatabaseProvider getInstance(Context context) {
        // Storing the application context rather than the caller's keeps a short-lived context,
        // such as an Activity, from being held by the static instance.
        Context applicationContext = context.getApplicationContext();
        // Within one process the application context is normally the same object on every call, so
        // after the first call the cached helper is returned. A different object causes a new
        // helper to be built in its place.
        if (instance == null || instance.context != applicationContext) {
            instance = new DatabaseProvider(applicationContext);
        }
        return instance;
    }

    /**
     * Returns the application context the helper was built with, which lets stores reach app-wide
     * services without a context of their own.
     */
    public Context getContext() {
        return context;
    }

    /**
     * SQLiteOpenHelper calls this inside its own transaction when the file has no version yet. If
     * any statement throws, the transaction rolls back, so a half-built schema is never stored
     * together with the version number.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL(table);
        }
    }

    /**
     * There is one schema version so far; a database of another version is dropped and created
     * anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS means a name with no table behind it does not throw and stop the loop. A table
        // that was never created, or was already dropped, is simply passed over.
        for (String table : TABLE_NAMES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // Rebuilding through onCreate gives an upgraded database exactly the schema of a new
        // install. The rows of every table are gone afterwards, and the stores start empty.
        onCreate(db);
    }

}
