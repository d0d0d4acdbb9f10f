/*
 * Keeps the app's user settings as a lazily created singleton backed by one private
 * SharedPreferences file, and builds the setting items the settings screens show. The constructor
 * runs loadSettings, which reads each value with a default and merges in lists derived from
 * ProviderRegistry. When that merge changed anything, it writes the result back at once through
 * saveSettings. The choice settings created in getSettingItems and getSettingItemsFor register
 * this object as their observer, so a user's pick reaches onSettingChanged, which updates the
 * field and commits it. Choice values travel as strings such as "1"/"0" or decimal numbers and are
 * converted back there.
 */
package app.galtador.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArrayMap;

import com.google.gson.reflect.TypeToken;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.galtador.mobileshop.TickeosHelper;
import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppSettings implements SettingObserver {
    private static final String tag = AppSettings.class.getSimpleName();

    // "Search" settings keys
    private static final String KEY_GRAPHICAL_TIMETABLE_ENABLED = "Settings_graphical_timetable_enabled";
    /**
     * Each preference key is also the stem of its string resources: the label is looked up under
     * the key itself and the description under the key plus "_desc". Renaming a key therefore also
     * needs matching resource names.
     */
    private static final String KEY_DEPARTURE_TIME_STYLE = "Settings_departure_time_style";
    //---------------------------------------------------------------------------------------------
    // "Notification" settings keys
    private static final String KEY_ARRIVAL_INTERVAL = "Settings_notification_arrival_interval";
    private static final String KEY_DEPARTURE_INTERVAL = "Settings_notification_departure_interval";
    //---------------------------------------------------------------------------------------------
    // "General" settings keys
    private static final String KEY_READ_CONTACTS_ALLOWED = "Settings_read_contacts_allowed";
    private static final String KEY_ACTIVITY_CLOSE_CONFIRMATION = "Settings_activity_close_confirmation";

    // "Search" settings
    private boolean graphicalTimetableEnabled;
    /**
     * Holds 0 or 1, the two option keys offered for this setting; DepartureAdapter flips it
     * between the two by reading the stored preference directly.
     */
    private int departureTimeStyle;
    /**
     * Provider keys the user has active for search; after loading it holds only keys of providers
     * that the registry knows and reports as enabled. onSettingChanged replaces the whole list.
     */
    private ArrayList<String> searchProviders;

    // "Notification" settings
    private int arrivalInterval;
    /**
     * The arrival interval defaults to 1 and the departure interval to 5; DepartureAdapter
     * compares the arrival interval with the whole minutes left before a departure to decide
     * whether an alarm toggle is shown.
     */
    private int departureInterval;

    // "General" settings
    private boolean readContactsAllowed;
    private boolean activityCloseConfirmation;
    private int surroundingFlags;
    /**
     * Maps surrounding-provider keys to on/off; after loading it has an entry for each registered
     * surrounding provider, and new providers start switched on.
     */
    private ArrayMap<String, Boolean> surroundingOptions;


    private static AppSettings instance = null;

    /**
     * The first call builds the instance, which opens the preferences and reads every stored value
     * before returning.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private SharedPreferences pref = null;
    /**
     * Set by the load helpers when stored data had to be completed or converted, so that
     * loadSettings writes it back once; saveSettings clears it.
     */
    private boolean needsSave = false;

    /**
     * The preference file name comes from AppInfo, and MODE_PRIVATE keeps the file to this app.
     */
    private AppSettings() {
        final EosApplication app = EosApplication.getInstance();
        pref = app.getSharedPreferences(AppInfo.getPreferencesName(), Context.MODE_PRIVATE);
        // initialize settings
        loadSettings();
    }

    /**
     * Gives direct access to the raw preferences; DepartureAdapter uses it to read the departure
     * time style under its key.
     */
    public final SharedPreferences getPreferences() {
        return pref;
    }

    /**
     * Called from the constructor and again at the start of getSettingItems, so the top-level
     * screen reflects values that were written to the preferences elsewhere.
     */
    private void loadSettings() {
        AppSession conf = EosApplication.getSession();
        SharedPreferences pr = this.pref;

        // "Search" settings
        graphicalTimetableEnabled = pr.getBoolean(KEY_GRAPHICAL_TIMETABLE_ENABLED, true);
        departureTimeStyle = pr.getInt(KEY_DEPARTURE_TIME_STYLE, 0);

        // "Notification" settings
        arrivalInterval = pr.getInt(KEY_ARRIVAL_INTERVAL, 1);
        departureInterval = pr.getInt(KEY_DEPARTURE_INTERVAL, 5);

        // "General" settings
        readContactsAllowed = pr.getBoolean(KEY_READ_CONTACTS_ALLOWED, true);
        // With no stored value, the session decides whether closing needs confirmation.
        activityCloseConfirmation = pr.getBoolean(KEY_ACTIVITY_CLOSE_CONFIRMATION, conf.isCloseConfirmationDefault());

        // Both helpers may set needsSave, and the check below runs after both, so any merge or
        // conversion is written in a single commit.
        loadSurroundingOptions();
        loadSearchProviders();

        if (needsSave) {
            saveSettings();
        }
    }

    /**
     * Parses the stored JSON map. If parsing fails, the error is logged and the map stays empty.
     * Then every registered surrounding provider missing from the map is added as TRUE. Example:
     * stored {"a":false} with providers a and b gives {"a":false,"b":true} and sets needsSave;
     * keys of providers no longer registered are kept as they are.
     */
    private void loadSurroundingOptions() {
        ArrayMap<String, Boolean> options = new ArrayMap<>();
        SharedPreferences pr = this.pref;
        if (pr.contains("Settings_surrounding_options")) {
            String json = pr.getString("Settings_surrounding_options", "{}");
            // A TypeToken subclass is needed so the generic type ArrayMap<String, Boolean>
            // survives erasure and the mapper can build the right map type.
            TypeToken<ArrayMap<String, Boolean>> token = new ArrayMapTypeToken(this);
            Type type = token.getType();
            try {
                JsonMapper gsb = new JsonMapper();
                options = (ArrayMap<String, Boolean>) gsb.fromJson(json, type);
            } catch (JsonReadException e) {
                AppLogger.error(tag, e);
            }
        }
        for (SurroundingProvider provider : ProviderRegistry.getInstance().getSurroundingProviders()) {
            String key = provider.getKey();
            // Only missing keys are added; an existing false entry is never overwritten by the
            // default.
            if (!options.containsKey(key)) {
                options.put(key, Boolean.TRUE);
                needsSave = true;
            }
        }
        surroundingOptions = options;
    }

    /**
     * Picks the active keys from three sources in order: the stored JSON list, then the older
     * space-separated supplier setting, then the enabled providers of the registry. The result is
     * finally filtered against the registry.
     */
    private void loadSearchProviders() {
        ArrayList<String> activeKeys = null;
        SharedPreferences preferences = this.pref;
        if (preferences.contains(KEY_SEARCH_PROVIDERS)) {
            String json = preferences.getString(KEY_SEARCH_PROVIDERS, "[]");
            TypeToken<List<String>> token = new StringListTypeToken(this);
            Type type = token.getType();
            try {
                JsonMapper gson = new JsonMapper();
                activeKeys = (ArrayList<String>) gson.fromJson(json, type);
            } catch (JsonReadException e) {
                AppLogger.error(tag, e);
            }
        } /* Conversion of the old additional mobility supplier setting */
          else if (preferences.contains(KEY_ADDITIONAL_MOBILITY_SUPPLIER)) {
            // Get value and split on whitespaces
            String operatorsList = preferences.getString(KEY_ADDITIONAL_MOBILITY_SUPPLIER, "");
            // The old value is split on single spaces, so repeated spaces yield empty pieces,
            // which are dropped; the rest are lowercased with Locale.US. Example: "Foo  BAR"
            // becomes ["foo", "bar"].
            String[] keyList = operatorsList.split(" ");
            // Create a list of active keys from provider keys
            ArrayList<String> list = new ArrayList<>();
            for (String key : keyList) {
                if (key.length() > 0) {
                    list.add(key.toLowerCase(Locale.US));
                }
            }
            activeKeys = list;
            // Saving writes the converted list under KEY_SEARCH_PROVIDERS, which is checked first
            // on the next load, so the conversion happens only once.
            needsSave = true;
        }

        final ProviderRegistry registry = ProviderRegistry.getInstance();
        // Reached when nothing was stored or the stored JSON could not be read; the default is
        // each provider the registry reports as enabled, and it is saved right away.
        if (null == activeKeys) {
            final List<ProviderInfo> providers = registry.getProviders();
            activeKeys = new ArrayList<>();
            for (ProviderInfo provider : providers) {
                if (provider.isEnabled()) {
                    activeKeys.add(provider.getKey());
                }
            }
            needsSave = true;
        } else {
            // Walking backwards lets remove(i) drop entries without skipping the one that slides
            // into its place. Keys whose provider is unknown or disabled are dropped here, but
            // this alone does not set needsSave.
            for (int i = activeKeys.size() - 1; i >= 0; --i) {
                ProviderInfo provider = registry.getProvider( activeKeys.get(i) );
                if (null == provider || ! provider.isEnabled()) {
                    activeKeys.remove(i);
                }
            }
        }

        searchProviders = activeKeys;
    }

    /**
     * Writes every field in one editor and commits synchronously, with the surrounding options and
     * search providers stored as JSON strings.
     */
    public final void saveSettings() {
        SharedPreferences.Editor edit = this.pref.edit();

        // "Search" settings
        edit.putBoolean(KEY_GRAPHICAL_TIMETABLE_ENABLED, graphicalTimetableEnabled);
        edit.putInt(KEY_DEPARTURE_TIME_STYLE, departureTimeStyle);

        // "Notification" settings
        edit.putInt(KEY_ARRIVAL_INTERVAL, arrivalInterval);
        edit.putInt(KEY_DEPARTURE_INTERVAL, departureInterval);

        // "General" settings
        edit.putBoolean(KEY_READ_CONTACTS_ALLOWED, readContactsAllowed);
        edit.putBoolean(KEY_ACTIVITY_CLOSE_CONFIRMATION, activityCloseConfirmation);
        edit.putInt("Settings_surrounding_flags", surroundingFlags);
        edit.putString("Settings_surrounding_options", JsonHelper.getInstance().toJson(surroundingOptions));
        edit.putString(KEY_SEARCH_PROVIDERS, JsonHelper.getInstance().toJson(searchProviders));

        // needsSave is cleared before the commit, regardless of whether the commit reports
        // success.
        this.needsSave = false;
        edit.commit();
    }

    // <editor-fold desc="Defaultsettings">
    /**
     * Retrieves the string resource with the given name. If there is no such string resource an
     * empty string will be returned.
     *
     * @param context the context in which to resolve the string
     * @param name the name of the string resource
     * @return a localized string, never null
     */
    private static String getLabel(Context context, String name) {
        String label = ResourceNames.getStringByName(context, name);
        return (label != null) ? label : "";
    }

    /**
     * Reloads the settings, then builds the top-level list: links to the "search" and
     * "notifications" sections, the close-confirmation choice, a locator item and, when a barcode
     * display service is available, the barcode item. The section names given to the links are the
     * ones getSettingItemsFor recognises.
     */
    public final ArrayList<SettingItem> getSettingItems(
            Activity activity,
            FragmentNavigator navigator) {
        loadSettings();

        Context context = activity;
        ArrayList<SettingItem> items = new ArrayList<SettingItem>();
        SettingItem item;

        // <editor-fold desc="Setting category links">
        item = new SettingLinkItem(activity, "Settings_title_search", "search", navigator);
        items.add(item);

        //---------------------------------------------
        item = new SettingLinkItem(activity, "Settings_title_notification", "notifications", navigator);
        items.add(item);
        //---------------------------------------------
        // </editor-fold>

        // <editor-fold desc="Activity close confirmation">
        String setKey;
        String setLabel;
        String setVal;
        String setDesk;
        String setDrawable;
        SettingOption[] setOptions;

        setKey = KEY_ACTIVITY_CLOSE_CONFIRMATION;
        setLabel = getLabel(context, setKey);
        setDesk = getLabel(context, setKey+"_desc");
        // Booleans are shown as choices whose option keys are "1" for true and "0" for false;
        // onSettingChanged compares the picked value with "1".
        setVal = (activityCloseConfirmation) ? "1" : "0";
        setOptions = new SettingOption[] {
                createOption(context, "1", R.string.Settings_activity_close_confirmation_0),
                createOption(context, "0", R.string.Settings_activity_close_confirmation_1)
        };
        // The drawable name follows the current value: enabled gives
        // "Settings_activity_close_confirmation_0" and disabled gives "..._1". This matches the
        // resources, where _0 labels the "1" option.
        setDrawable = setKey + "_" + ((activityCloseConfirmation) ? "0" : "1");
        ChoiceSetting setItem = new ChoiceSetting(setLabel, setDesk, setKey, setDrawable, setVal, setOptions);
        // Registering here routes the user's pick to onSettingChanged, which stores it.
        setItem.registerObserver(this);
        items.add(new ChoiceSettingItem(activity, setItem));
        // </editor-fold>

        items.add(TickeosHelper.createLocator(activity));

        // The barcode item appears only when the service returns a barcode display instance.
        if (DeutschlandTicketService.getInstance().getService(DeutschlandTicketService.BARCODE_DISPLAY) != null) {
            items.add(new BarcodeSettingItem(activity));
        }

        return items;
    }

    /**
     * Unlike getSettingItems, this does not reload and uses the values already in the fields. Any
     * section other than "search" or "notifications" yields an empty list.
     */
    public final ArrayList<SettingItem> getSettingItemsFor(Context context, FragmentNavigator navigator, String section) {
        ArrayList<SettingItem> items = new ArrayList<SettingItem>();

        String setKey;
        String setLabel;
        String setVal;
        String setDesk;
        String setDrawable;
        SettingOption[] setOptions;

        if ("search".equals(section)) {
            // <editor-fold desc="Graphical timetable">
            setKey = KEY_GRAPHICAL_TIMETABLE_ENABLED;
            setLabel = getLabel(context, setKey);
            setDesk = getLabel(context, setKey+"_desc");
            setVal = (graphicalTimetableEnabled) ? "1" : "0";
            setOptions = new SettingOption[] {
                    createOption(context, "1", R.string.Settings_graphical_timetable_enabled_0),
                    createOption(context, "0", R.string.Settings_graphical_timetable_enabled_1)
            };
            // The drawable name stays "_0" whatever the current value is, unlike the
            // close-confirmation item.
            setDrawable = setKey + "_0";
            ChoiceSetting setItem = new ChoiceSetting(setLabel, setDesk, setKey, setDrawable, setVal, setOptions);
            setItem.registerObserver(this);
            items.add(new ChoiceSettingItem(context, setItem));
            // </editor-fold>

            // <editor-fold desc="Departure time style">
            setKey = KEY_DEPARTURE_TIME_STYLE;
            setLabel = getLabel(context, setKey);
            setDesk = getLabel(context, setKey+"_desc");
            // The int becomes its decimal string, so 0 selects the option with key "0".
            setVal = String.valueOf(departureTimeStyle);
            setOptions = new SettingOption[] {
                    createOption(context, "0", R.string.Settings_departure_time_style_0),
                    createOption(context, "1", R.string.Settings_departure_time_style_1)
            };
            setDrawable = setKey + "_0";
            setItem = new ChoiceSetting(setLabel, setDesk, setKey, setDrawable, setVal, setOptions);
            setItem.registerObserver(this);
            items.add(new ChoiceSettingItem(context, setItem));
            // </editor-fold>

            // <editor-fold desc="Search providers">
            setKey = KEY_SEARCH_PROVIDERS;
            setLabel = getLabel(context, setKey);
            setDesk = getLabel(context, setKey+"_desc");
            // setKeys lists the offered provider keys in registry order, and setSelection is the
            // current active list, replaced by a non-null list when unset.
            List<String> setKeys = new ArrayList<>();
            List<String> setSelection = ListUtils.nonNull(searchProviders);
            List<SettingOption> setItems = new ArrayList<>(4);
            final List<ProviderInfo> providers = ProviderRegistry.getInstance().getProviders();
            for (ProviderInfo provider : providers) {
                int providerType = provider.getType();
                List<DepartureProvider> departureProviders = provider.getDepartureProviders();
                // Skip providers of type 1 and providers without departure providers
                if (1 == providerType || 0 == departureProviders.size()) {
                    continue;
                }
                String providerKey = provider.getKey();
                setKeys.add(providerKey);
                // The option label is a string resource found from the stem
                // "Settings_search_provider" and the provider key, and createOption resolves it
                // right away.
                int nameId = ResourceNames.findResourceId(context, "string", "Settings_search_provider", providerKey);
                setItems.add(createOption(context, providerKey, nameId));
            }
            // When no provider qualifies, the multi-choice item is left out altogether.
            if (setItems.size() > 0) {
                setOptions = setItems.toArray(new SettingOption[setItems.size()]);
                MultiChoiceSetting multiItem = new MultiChoiceSetting(setLabel, setDesk, setKey, setKeys, setSelection, setOptions);
                multiItem.registerObserver(this);
                items.add(new MultiChoiceSettingItem(context, multiItem));
            }
            // </editor-fold>

            setKey = KEY_READ_CONTACTS_ALLOWED;
            // The read-contacts choice is listed in the search section although its key belongs to
            // the general group.
            setLabel = getLabel(context, setKey);
            setDesk = getLabel(context, setKey + "_desc");
            setVal = (readContactsAllowed) ? "1" : "0";
            setOptions = new SettingOption[]{
                    createOption(context, "1", R.string.Settings_read_contacts_allowed_0),
                    createOption(context, "0", R.string.Settings_read_contacts_allowed_1)
            };
            setDrawable = setKey + "_0";
            setItem = new ChoiceSetting(setLabel, setDesk, setKey, setDrawable, setVal, setOptions);
            setItem.registerObserver(this);
            items.add(new ChoiceSettingItem(context, setItem));
        } else if ("notifications".equals(section)) {
            SettingItem header;

            header = new ActiveNotificationsItem(context, "Settings_active_notifications", navigator);
            items.add(header);

            // <editor-fold desc="Arrival notification interval">
            setKey = KEY_ARRIVAL_INTERVAL;
            setLabel = getLabel(context, setKey);
            setDesk = getLabel(context, setKey + "_desc");
            // Option keys are minute counts written as text, so a stored 5 selects the option "5";
            // onSettingChanged parses the chosen key back to an int.
            setVal = ""+arrivalInterval;
            setOptions = new SettingOption[] {
                    createOption(context, "1", R.string.Settings_notification_interval_1),
                    createOption(context, "2", R.string.Settings_notification_interval_2),
                    createOption(context, "5", R.string.Settings_notification_interval_5),
                    createOption(context, "10", R.string.Settings_notification_interval_10),
                    createOption(context, "15", R.string.Settings_notification_interval_15),
                    createOption(context, "20", R.string.Settings_notification_interval_20),
                    createOption(context, "30", R.string.Settings_notification_interval_30),
                    createOption(context, "60", R.string.Settings_notification_interval_60)
            };
            setDrawable = "Settings_notification_interval_1";
            ChoiceSetting setItem = new ChoiceSetting(setLabel, setDesk, setKey, setDrawable, setVal, setOptions);
            setItem.registerObserver(this);
            items.add(new ChoiceSettingItem(context, setItem));
            // </editor-fold>
        }

        return items;
    }

    /**
     * The label is resolved when the option is created; the third argument is passed as null.
     */
    private static SettingOption createOption(Context context, String key, int nameId) {
        return new SettingOption(key, context.getString(nameId), null);
    }
    // </editor-fold>

    // <editor-fold desc="Settingsgetterss">
    /**
     * Whether the graphical timetable is enabled.
     * @return graphicalTimetableEnabled
     */
    public final boolean isGraphicalTimetableEnabled() {
        return graphicalTimetableEnabled;
    }

    public final int getDepartureTimeStyle() {
        return departureTimeStyle;
    }
    // </editor-fold>

    public final int getArrivalInterval() {
        return arrivalInterval;
    }

    public final int getDepartureInterval() {
        return departureInterval;
    }

    public final boolean isReadContactsAllowed() {
        return readContactsAllowed;
    }

    public final boolean isActivityCloseConfirmation() {
        return activityCloseConfirmation;
    }

    // <editor-fold desc="Settings setters">
    public final void setGraphicalTimetableEnabled(boolean val) {
        // Each setter updates the field and commits its single key synchronously, leaving the
        // other stored values untouched.
        graphicalTimetableEnabled = val;
        SharedPreferences pref = this.pref;
        pref.edit().putBoolean(KEY_GRAPHICAL_TIMETABLE_ENABLED, graphicalTimetableEnabled).commit();
    }

    public final void setDepartureTimeStyle(int val) {
        departureTimeStyle = val;
        SharedPreferences pref = this.pref;
        pref.edit().putInt(KEY_DEPARTURE_TIME_STYLE, departureTimeStyle).commit();
    }

    public final void setCurrentTab(String value) {
        SharedPreferences pref = this.pref;
        pref.edit().putString("currentTab", value).commit();
    }
    /**
     * Reads the value through getAll so that a non-String value under "currentTab" yields null
     * instead of a ClassCastException; a missing key also yields null.
     */
    public final String getCurrentTab() {
        SharedPreferences prefs = pref;
        Map<String,?> map = prefs.getAll();
        Object obj = map.get("currentTab");
        if (obj instanceof String) {
            return (String) obj;
        } else if (obj instanceof Integer) {
        }
        return null;
    }
    // </editor-fold>

    @Override
    public final void onSettingChanged(Setting setting) {
        SharedPreferences pref;
        boolean value;
        // Dispatches on the setting key; keys not listed here are ignored. Choice values arrive as
        // strings and are parsed, while the search-provider setting delivers the list itself.
        String key = setting.getKey();

        if (key.equals(KEY_GRAPHICAL_TIMETABLE_ENABLED)) {
            value = "1".equals(setting.getValue());
            setGraphicalTimetableEnabled(value);
        }

        // "Search" setting
        else if (key.equals(KEY_DEPARTURE_TIME_STYLE)) {
            // parseInt throws NumberFormatException on a non-numeric value; the offered options
            // are only "0" and "1".
            int styleValue = Integer.parseInt((String)setting.getValue());
            setDepartureTimeStyle(styleValue);
        }

        // "Notification" setting
        else if (key.equals(KEY_ARRIVAL_INTERVAL)) {
            Object valueObj = setting.getValue();
            arrivalInterval = Integer.parseInt((String)valueObj);
            pref = this.pref;
            pref.edit().putInt(KEY_ARRIVAL_INTERVAL, arrivalInterval).commit();
        }

        else if (key.equals(KEY_DEPARTURE_INTERVAL)) {
            Object valueObj = setting.getValue();
            departureInterval = Integer.parseInt((String)valueObj);
            pref = this.pref;
            pref.edit().putInt(KEY_DEPARTURE_INTERVAL, departureInterval).commit();
        }

        // "General" settings
        else if (key.equals(KEY_READ_CONTACTS_ALLOWED)) {
            value = "1".equals(setting.getValue());
            readContactsAllowed = value;
            pref = this.pref;
            pref.edit().putBoolean(KEY_READ_CONTACTS_ALLOWED, readContactsAllowed).commit();
        }

        else if (key.equals(KEY_ACTIVITY_CLOSE_CONFIRMATION)) {
            value = "1".equals(setting.getValue());
            activityCloseConfirmation = value;
            pref = this.pref;
            pref.edit().putBoolean(KEY_ACTIVITY_CLOSE_CONFIRMATION, activityCloseConfirmation).commit();
        }

        else if (key.equals(KEY_SEARCH_PROVIDERS)) {
            Object val = setting.getValue();
            // The selection list is stored as it arrives, and saveSettings rewrites every key, not
            // only this one.
            searchProviders = (ArrayList<String>) val;
            saveSettings();
        }
    }

    /**
     * Turns the active keys into provider objects through the registry, using the singleton's
     * list; an unset list counts as empty.
     */
    public static SearchProvider[] getSearchProviders() {
        final ProviderRegistry registry = ProviderRegistry.getInstance();
        AppSettings settings = getInstance();
        return registry.getSearchProviders(ListUtils.nonNull(settings.searchProviders));
    }

    /**
     * Only replaces the map in memory; it reaches the preferences with the next saveSettings call.
     */
    public final void setSurroundingOptions(ArrayMap<String, Boolean> options) {
        this.surroundingOptions = options;
    }

    public final ArrayMap<String, Boolean> getSurroundingOptions() {
        return surroundingOptions;
    }

    private static final String KEY_SEARCH_PROVIDERS = "Settings_search_providers";
    private static final String KEY_ADDITIONAL_MOBILITY_SUPPLIER = "Settings_additional_mobility_supplier";
}
