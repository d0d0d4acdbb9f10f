/*
 * Looks up string resources by name in the package that holds R.string.app_name. This is used both
 * to translate texts that are resource names and to read a locale from a resource.
 */
package de.rendavia.mticket.helper;

import android.content.res.Resources;

import app.galtador.ui.R;

import java.util.Locale;

/**
 * Resources looked up by name, and the library's language.
 */
public class LocaleHelper {

    /**
     * @return the package the app's resources are registered under, for
     * {@link Resources#getIdentifier}
     */
    public static String getResourcePackage(Resources resources) {
        // The package name is taken from a known resource of the app rather than from the context.
        return resources.getResourcePackageName(R.string.app_name);
    }

    /**
     * Resolves a text that names a string resource to that string in the current language; any
     * other text (and null) is returned as it is.
     */
    public static String resolveString(Resources resources, String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // getIdentifier returns 0 when there is no string of that name. "ticket_title" with a
        // matching resource becomes its translation, while "Hello world" stays as it is.
        int id = resources.getIdentifier(text, "string", getResourcePackage(resources));
        return id != 0 ? resources.getString(id) : text;
    }

    /**
     * @return the locale named by the string resource (a language tag such as "de"), or the
     * current locale of the resources if there is no such resource
     */
    public static Locale getLocale(Resources resources, String name) {
        int id = resources.getIdentifier(name, "string", getResourcePackage(resources));
        if (id == 0) {
            // Uses the first locale of the current configuration's list.
            return resources.getConfiguration().getLocales().get(0);
        }
        // A tag such as "de-AT" gives language de and region AT.
        return Locale.forLanguageTag(resources.getString(id));
    }
}
