package de.rendavia.mticket.session;

import android.content.Context;

import com.google.gson.Gson;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.buyticket.payment.DefaultPaymentStore;
import de.rendavia.mticket.buyticket.payment.PaymentDelegate;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.exception.NoUsernameException;
import de.rendavia.mticket.model.login.AuthHeaderEntry;
import de.rendavia.mticket.sharedprefs.DynamicContentListener;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.shortcut.ShortcutHelper;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class represents the user session.
 */
public class MobileShopSession {

    public static final int DEFAULT_STATE = 0;

    /**
     * These fields cache values from shared preferences, and null means not loaded yet. The state
     * is process-wide static state with no synchronization.
     */
    private static MobileShopAuthType currentAuthType;
    private static String username;
    private static String password;
    private static List<AuthHeaderEntry> loginEntries;
    /**
     * Boxed so that null can mean the value has not been read yet.
     */
    private static Boolean confirmedPurchase;
    private static LoginListener loginListener;
    private static String tconnectUsername;
    private static String accessToken;

    /**
     * Copy-on-write, so listeners can be iterated while others are added; a listener that is
     * already present is not added again.
     */
    private static CopyOnWriteArraySet<DynamicContentListener> dynamicContentListeners = new CopyOnWriteArraySet<>();

    /**
     * Returns the auth type {@link MobileShopAuthType} for the current user. Should only be stored in mobile shop session.
     *
     * @param context used to read shared preferences
     * @return the MobileShopAuthType of the user
     */
    public static MobileShopAuthType getAuthType(Context context) {
        // Resolved once and then cached. Later calls return the cached value until setAuthType
        // replaces it.
        if (currentAuthType == null) {
            // check if username and password exist
            boolean hasUsrPwd = ((username != null || SharedPrefs.contains(context, MobileShopPrefKey.CUSTOMER_USERNAME)) &&
                    (password != null || SharedPrefs.contains(context, MobileShopPrefKey.CUSTOMER_PASSWORD)));

            // set default value
            String defaultAuthType = hasUsrPwd ? MobileShopAuthType.USER_PASSWORD.toString() : MobileShopAuthType.NONE.toString();

            // With no stored auth type, the default is USER_PASSWORD only if both a username and a
            // password exist, in cache or in preferences; otherwise it is NONE.
            String authType = SharedPrefs.getString(context, MobileShopPrefKey.AUTH_TYPE, defaultAuthType);

            final Backend activeBackend = BackendRegistry.getActiveBackend();

            // A stored type that the active backend does not support is downgraded to NONE.
            // Credential types also send a server logout, while anonymous mode only clears local
            // data.
            if (authType.equals(MobileShopAuthType.AUTHORIZATION.toString()) ||
                        authType.equals(MobileShopAuthType.USER_PASSWORD.toString())) {
                if (activeBackend.isAlwaysAuthenticated()) {
                    currentAuthType = MobileShopAuthType.valueOf(authType);
                } else {
                    // The logout request is asynchronous, so NONE takes effect here immediately
                    // and the stored data is cleared later by SessionLogoutTask.
                    sendLogoutRequest(context);
                    currentAuthType = MobileShopAuthType.NONE;
                }
            } else if (authType.equals(MobileShopAuthType.TCONNECT.toString())) {
                if (activeBackend.supportsTconnect()) {
                    currentAuthType = MobileShopAuthType.valueOf(authType);
                } else {
                    sendLogoutRequest(context);
                    currentAuthType = MobileShopAuthType.NONE;
                }
            } else if (authType.equals(MobileShopAuthType.ANONYMOUS.toString())) {
                if (activeBackend.supportsAnonymous()) {
                    currentAuthType = MobileShopAuthType.valueOf(authType);
                } else {
                    clearSessionData(context);
                    currentAuthType = MobileShopAuthType.NONE;
                }
            } else {
                // valueOf throws IllegalArgumentException if the stored string matches no
                // constant.
                currentAuthType = MobileShopAuthType.valueOf(authType);
            }
        }
        return currentAuthType;
    }

    /**
     * Returns true if the user is logged in via TCONNECT, AUTHORIZATION, USER_PASSWORD or via anonymous mode.
     *
     * @param context used to read shared preferences
     * @return true if the user is logged in
     */
    public static boolean isLoggedIn(Context context) {
        // Credential types count as logged in only while their credential is present. NONE and any
        // other type return false.
        switch (getAuthType(context)) {
            case AUTHORIZATION:
                return getAuthorizationList(context) != null;
            case TCONNECT:
                return getTconnectAccessToken(context) != null;
            case ANONYMOUS:
                return true;
            case USER_PASSWORD:
                return getPassword(context) != null;
            default:
                // intentionally left empty
        }

        return false;
    }

    /**
     * Returns true if the user logs in with credentials.
     *
     * @param context used to read shared preferences
     * @return true if the auth type is AUTHORIZATION, TCONNECT or USER_PASSWORD
     */
    public static boolean hasCredentialLogin(Context context) {
        MobileShopAuthType type = getAuthType(context);
        return type == MobileShopAuthType.AUTHORIZATION || type == MobileShopAuthType.TCONNECT || type == MobileShopAuthType.USER_PASSWORD;
    }

    /**
     * Throws when neither the cache nor the preferences hold a username. getStoredUsername returns
     * null in that case instead.
     */
    public static String getUsername(Context context) throws NoUsernameException {
        if (username == null) {
            if (SharedPrefs.contains(context, MobileShopPrefKey.CUSTOMER_USERNAME)) {
                username = SharedPrefs.getString(context, MobileShopPrefKey.CUSTOMER_USERNAME, null);
            } else {
                throw new NoUsernameException();
            }
        }
        return username;
    }

    /**
     * Reads the username from storage and sets it to the session cache. Returns null if the key does not exist.
     * This method is unsafe because it may return null and should only be used if the result is tested.
     *
     * @param context used to read shared preferences
     * @return the username of the current logged in user or null if no value was found
     */
    public static String getStoredUsername(Context context) {
        if (username == null) {
            username = SharedPrefs.getString(context, MobileShopPrefKey.CUSTOMER_USERNAME, null);
        }
        return username;
    }

    /**
     * A null username is ignored. The preferences are updated only when a stored username already
     * exists; otherwise only the cache changes.
     */
    public static void setUsername(Context context, String username) {
        if (username == null) {
            return;
        }

        if (MobileShopSession.username == null || !MobileShopSession.username.equals(username)) {
            MobileShopSession.username = username;

            // set username in storage if username already existed
            if (SharedPrefs.contains(context, MobileShopPrefKey.CUSTOMER_USERNAME)) {
                SharedPrefs.saveString(context, MobileShopPrefKey.CUSTOMER_USERNAME, username);
            }
        }
    }

    /**
     * Returns the stored password in cache or reads it from shared preferences if cache is empty.
     *
     * @param context used to read shared preferences in case of empty cache
     * @return the password
     */
    public static String getPassword(Context context) {
        // A missing password leaves the cache null, so every call reads the preferences again.
        if (password == null) {
            password = SharedPrefs.getString(context, MobileShopPrefKey.CUSTOMER_PASSWORD, null);
        }
        return password;
    }

    /**
     * Returns the stored login data from cache or reads it from SharedPrefs.
     *
     * @param context used to read shared preferences in case of empty cache
     * @return the stored login data for AUTHORIZATION
     */
    public static List<AuthHeaderEntry> getAuthorizationList(Context context) {
        if (loginEntries == null) {
            String loginEntryString = SharedPrefs.getString(context, MobileShopPrefKey.AUTHORIZATION, null);
            final Type type = new AuthorizationListTypeToken().getType();

            // When no JSON is stored, Gson returns null, so the cache stays empty and isLoggedIn
            // reports false for AUTHORIZATION.
            loginEntries = new Gson().fromJson(loginEntryString, type);
        }
        return loginEntries;
    }

    /**
     * Returns if the user already confirmed an purchase with a dialog
     *
     * @param context used to read shared preferences in case of empty cache
     * @return true if the user already confirmed
     */
    public static boolean isConfirmedPurchase(Context context) {
        // A missing key is cached as false, so the preferences are not read again until the cache
        // is reset.
        if (confirmedPurchase == null) {
            if (SharedPrefs.contains(context, MobileShopPrefKey.CUSTOMER_CONFIRMED_PURCHASE)) {
                confirmedPurchase = SharedPrefs.getBoolean(context, MobileShopPrefKey.CUSTOMER_CONFIRMED_PURCHASE, false);
            } else {
                confirmedPurchase = false;
            }
        }

        return confirmedPurchase;
    }

    /**
     * Resets the cached confirm purchase state.
     *
     * @param context used to read shared preferences
     * @param flush   set to true to also remove the stored value
     */
    public static void resetConfirmedPurchase(Context context, boolean flush) {
        // With flush false, the stored value remains and is read back on the next
        // isConfirmedPurchase call.
        confirmedPurchase = null;
        if (flush) {
            SharedPrefs.removeValue(context, MobileShopPrefKey.CUSTOMER_CONFIRMED_PURCHASE);
        }
    }

    public static void setConfirmedPurchase(Context context, boolean confirmedPurchase) {
        MobileShopSession.confirmedPurchase = true;
        if (confirmedPurchase) {
            SharedPrefs.saveString(context, MobileShopPrefKey.CUSTOMER_CONFIRMED_PURCHASE, String.valueOf(MobileShopSession.confirmedPurchase));
        }
    }

    /**
     * Sets all authentication data. This receives the authentication headers which are saved.
     *
     * @param context                  used to write shared preferences
     * @param username                 of the user
     * @param authHeaderList           the authentication headers
     * @param saveAuthorizationDetails set to false if shared preferences should not be overwritten
     */
    public static void loginWithAuthorization(Context context, String username, List<AuthHeaderEntry> authHeaderList, boolean saveAuthorizationDetails) {
        // The auth type is always persisted. With saveAuthorizationDetails false, the new headers
        // live only in the cache, and any previously stored headers stay in the preferences.
        setAuthType(context, MobileShopAuthType.AUTHORIZATION);
        MobileShopSession.username = username;
        MobileShopSession.loginEntries = authHeaderList;

        if (saveAuthorizationDetails) {
            if (username != null) {
                SharedPrefs.saveString(context, MobileShopPrefKey.CUSTOMER_USERNAME, username);
            }

            if (authHeaderList != null) {
                Gson gson = GsonProvider.getGson();
                String json = gson.toJson(authHeaderList);
                SharedPrefs.saveString(context, MobileShopPrefKey.AUTHORIZATION, json);
            }
        }
        SharedPrefs.saveString(context, MobileShopPrefKey.CUSTOMER_LOGIN_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        // The listener is called only after the cache and preferences reflect the new login.
        if (loginListener != null) {
            loginListener.onUserLoggedIn();
        }
        if (context != null) {
            TrackingManager.getTracker().trackButtonEvent(context.getString(R.string.tickeos_tracking_login_button_successful));
        }
    }

    /**
     * Returns the TCONNECT access token from cache or reads it from shared preferences if cache is empty.
     *
     * @param context used to read shared preferences in case of empty cache
     * @return the TCONNECT access token
     */
    public static String getTconnectAccessToken(Context context) {
        if (accessToken == null) {
            accessToken = SharedPrefs.getString(context, MobileShopPrefKey.TCONNECT_ACCESS_TOKEN, null);
        }
        return accessToken;
    }

    /**
     * Returns the TCONNECT username from cache or reads it from shared preferences if cache is empty.
     *
     * @param context used to read shared preferences in case of empty cache
     * @return the TCONNECT username
     */
    public static String getTconnectUsername(Context context) {
        if (tconnectUsername == null) {
            tconnectUsername = SharedPrefs.getString(context, MobileShopPrefKey.TCONNECT_USERNAME, null);
        }

        return tconnectUsername;
    }

    /**
     * Empties the password cache and removes shared preferences of type {@link MobileShopPrefKey#CUSTOMER_PASSWORD}.
     *
     * @param context used to remove the value in shared preferences
     */
    public static void clearPassword(Context context) {
        password = null;
        SharedPrefs.removeValue(context, MobileShopPrefKey.CUSTOMER_PASSWORD);
    }

    /**
     * Sets the data based on TCONNECT session data.
     *
     * @param context           used to write shared preferences
     * @param accessToken       the TCONNECT access token
     * @param tconnectUsername  the TCONNECT username
     * @param firstName         the first name of user from TCONNECT
     * @param lastName          the last name of user from TCONNECT
     */
    public static void loginWithTconnect(Context context, String accessToken, String tconnectUsername, String firstName, String lastName) {
        // A null token sends a logout and returns without touching the auth type or the stored
        // TCONNECT data.
        if (accessToken == null) {
            // logout user if token could not be found
            sendLogoutRequest(context);
            return;
        }

        setAuthType(context, MobileShopAuthType.TCONNECT);

        SharedPrefs.saveString(context, MobileShopPrefKey.CUSTOMER_LOGIN_TIMESTAMP, String.valueOf(System.currentTimeMillis()));

        MobileShopSession.accessToken = accessToken;
        MobileShopSession.tconnectUsername = tconnectUsername;
        SharedPrefs.saveString(context, MobileShopPrefKey.TCONNECT_ACCESS_TOKEN, accessToken);
        SharedPrefs.saveString(context, MobileShopPrefKey.TCONNECT_USERNAME, tconnectUsername);
        SharedPrefs.saveString(context, MobileShopPrefKey.TCONNECT_FIRST_NAME, firstName);
        SharedPrefs.saveString(context, MobileShopPrefKey.TCONNECT_LAST_NAME, lastName);

        if (loginListener != null) {
            loginListener.onUserLoggedIn();
        }

        if (context != null) {
            TrackingManager.getTracker().trackButtonEvent(context.getString(R.string.tickeos_tracking_login_button_successful));
        }
    }

    /**
     * Sets the auth type {@link MobileShopAuthType} for the current user. Should only be stored in mobile shop session.
     *
     * @param context used to write shared preferences
     * @param authType the authentication method for this session
     */
    private static void setAuthType(Context context, MobileShopAuthType authType) {
        // The cache and the preferences are updated together, so a later getAuthType call returns
        // this type without resolving again.
        currentAuthType = authType;
        SharedPrefs.saveString(context, MobileShopPrefKey.AUTH_TYPE, authType.toString());
    }

    /**
     * Enables or disables the anonymous mode.
     *
     * @param context used to write shared preferences
     * @param anonymousMode set to true if anonymous logins should be allowed
     */
    public static void setAnonymousMode(Context context, final boolean anonymousMode) {
        if (anonymousMode) {
            setAuthType(context, MobileShopAuthType.ANONYMOUS);
        } else {
            setAuthType(context, MobileShopAuthType.NONE);
        }
    }

    /**
     * Returns true if the current session is an anonymous one (see {@link #setAnonymousMode}).
     */
    public static boolean hasAnonymousSession(Context context) {
        return getAuthType(context) == MobileShopAuthType.ANONYMOUS;
    }

    /**
     * Ends an anonymous session when active is false. A session with credentials is kept.
     */
    public static void setSessionActive(Context context, boolean active) {
        if (!active && hasAnonymousSession(context)) {
            setAnonymousMode(context, false);
        }
    }

    /**
     * Sets the listener for login state changes.
     *
     * @param listener to be called if the session has changed.
     */
    public static void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    /**
     * Clears all session data.
     *
     * @param context used to write shared preferences
     */
    static void clearSessionData(Context context) {
        // The username cache and the stored username are not removed here; only the password and
        // token data are.
        setAuthType(context, MobileShopAuthType.NONE);
        password = null;
        loginEntries = null;
        accessToken = null;
        tconnectUsername = null;

        SharedPrefs.removeValue(context, MobileShopPrefKey.TCONNECT_ACCESS_TOKEN);
        SharedPrefs.removeValue(context, MobileShopPrefKey.TCONNECT_USERNAME);
        SharedPrefs.removeValue(context, MobileShopPrefKey.TCONNECT_FIRST_NAME);
        SharedPrefs.removeValue(context, MobileShopPrefKey.TCONNECT_LAST_NAME);

        SharedPrefs.removeValue(context, MobileShopPrefKey.CUSTOMER_PASSWORD);
        SharedPrefs.removeValue(context, MobileShopPrefKey.AUTHORIZATION);
        SharedPrefs.removeValue(context, MobileShopPrefKey.LAST_TICKET_SYNC);
        SharedPrefs.removeValue(context, MobileShopPrefKey.CUSTOMER_LOGIN_TIMESTAMP);
        SharedPrefs.removeValue(context, MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA);
        SharedPrefs.removeValue(context, MobileShopPrefKey.UNREGISTERED_CUSTOMER_FIELDS_FOR_PREFILL);
        SharedPrefs.removeValue(context, MobileShopPrefKey.SHOW_VALIDITY_HINT);


        // Reset the user state back to where it requires the confirmation dialog.
        MobileShopSession.resetConfirmedPurchase(context, true);

        // clear shortcut cache
        ShortcutHelper.removeTicketShortcut(context);

        // PaymentDelegate must be reset
        new PaymentDelegate(new DefaultPaymentStore(context)).refresh();

        // Notifies dynamic content listeners only if the flag was previously true.
        setDynamicContentRequired(context, false);
    }

    /**
     * Listener should be called to notify logout state changes.
     */
    public static void notifyLoggedOut() {
        if (loginListener != null) {
            loginListener.onUserLoggedOut();
        }
    }

    /**
     * Calls logout request
     *
     * @param context needed for logout request
     */
    public static void sendLogoutRequest(Context context) {
        // The request from the request.logout package is executed by this package's LogoutRequest
        // task, which starts SessionLogoutTask on every outcome. The method returns before the
        // request completes.
        de.rendavia.mticket.request.logout.LogoutRequest request = new de.rendavia.mticket.request.logout.LogoutRequest(context);
        LogoutRequest requestTask = new LogoutRequest(null,
                null,
                context);
        requestTask.execute(request);
    }

    /**
     * Checks if the user has a credential login and is logged in.
     *
     * @param context used to read shared preferences
     * @return true if both credential login and session are present
     */
    public static boolean isFullyLoggedIn(Context context) {
        // Excludes ANONYMOUS, which isLoggedIn counts as logged in.
        return hasCredentialLogin(context) && MobileShopSession.isLoggedIn(context);
    }

    /**
     * Returns whether dynamic content is required.
     *
     * @param context used to read shared preferences
     * @return true if dynamic content is required
     */
    public static boolean isDynamicContentRequired(Context context) {
        return SharedPrefs.getBoolean(context, MobileShopPrefKey.DYNAMIC_CONTENT_REQUIRED, false);
    }

    /**
     * Sets whether dynamic content is required.
     * New value will call {@link DynamicContentListener#onDynamicContentChanged(boolean)}
     * on all registered listeners.
     *
     * @param context  used to write in shared preferences
     * @param required required value
     */
    public static void setDynamicContentRequired(Context context, boolean required) {
        // Writes and notifies only when the value changes. Listeners run synchronously on the
        // caller's thread.
        if (isDynamicContentRequired(context) != required) {
            SharedPrefs.saveString(
                    context,
                    MobileShopPrefKey.DYNAMIC_CONTENT_REQUIRED,
                    String.valueOf(required)
            );

            // notify all listeners
            for (DynamicContentListener dynamicContentListener : dynamicContentListeners) {
                dynamicContentListener.onDynamicContentChanged(required);
            }
        }
    }

    /**
     * Adds a new listener if possible (not already present) to {@link #dynamicContentListeners}.
     *
     * @param listener listener to add
     * @return true if listener has been successfully added
     */
    public static boolean addDynamicContentListener(DynamicContentListener listener) {
        // Returns false if the listener is already registered.
        return dynamicContentListeners.add(listener);
    }

}
