/*
 * Holds the constants of this build: the ordered list of manifest URLs, and the preference prefix
 * that AppInfo extends into the settings file name. It also gives the default for the close
 * confirmation. The URLs and the prefix are static, while the default comes from an instance
 * method.
 */
package app.galtador.ui;

/**
 * The fixed configuration of this app build: where its content manifest is served, the name
 * prefix of its preference files and the defaults of its settings. EosApplication holds the one
 * instance.
 */
public class AppSession {

    /**
     * The manifest URLs of the content server, tried in this order. A URL stored under
     * {@link ImageLoader#MANIFEST_URL_KEY} in the app preferences is tried before them.
     */
    public static final String[] manifestUrls = {
            "https://content.appsrv.example/galtador/manifest",
            "https://content2.appsrv.example/galtador/manifest"
    };

    private static final String PREFERENCES_PREFIX = "de.allavan.uptrade.android.galtador";

    public static String getPreferencesPrefix() {
        return PREFERENCES_PREFIX;
    }

    /**
     * @return whether closing the app asks for confirmation while the user has not chosen
     */
    public boolean isCloseConfirmationDefault() {
        return true;
    }
}
