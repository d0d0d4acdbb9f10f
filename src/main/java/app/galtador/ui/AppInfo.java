/*
 * A static holder for the preference file name, built from the session prefix, and for the last
 * loaded content revision.
 */
package app.galtador.ui;

/**
 * Facts about the installed app and its content: the preference file name and the revision of
 * the content the app last loaded from its manifest.
 */
public final class AppInfo {

    /** The revision named by the loaded content manifest; null until one was loaded. */
    public static volatile String revision;

    private AppInfo() {
    }

    public static String getPreferencesName() {
        return AppSession.getPreferencesPrefix() + ".Settings";
    }
}
