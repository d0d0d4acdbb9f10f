/*
 * A default text with optional translations keyed by language. getText looks up the app's current
 * locale name and falls back to the default text, then to an empty string. A parcel holds the
 * text, the number of translations and then key and value pairs, and CREATOR reads them back in
 * that order into a new instance.
 */
package app.galtador.ui;

import android.os.Parcel;
import android.os.Parcelable;

import de.allavan.uptrade.android.core.EosApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * A title from the content manifest: a default text and translations by language code, e.g.
 * {"text": "Imprint", "translations": {"de": "Impressum"}}. getText picks the translation for the
 * app's language (string resource galtador_locale).
 */
public class Title implements Parcelable, NullAware {

    /**
     * isReal compares by identity, so only this instance counts as not real; a new Title("") is
     * real.
     */
    public static final Title EMPTY = new Title("");

    public static final Creator<Title> CREATOR = new Creator<Title>() {
        @Override
        public Title createFromParcel(Parcel in) {
            Title title = new Title(in.readString());
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                // The key is read before the value, matching writeToParcel, because Java evaluates
                // the arguments from left to right.
                title.translations.put(in.readString(), in.readString());
            }
            return title;
        }

        @Override
        public Title[] newArray(int size) {
            return new Title[size];
        }
    };

    private String text;

    /**
     * Initialised here, but getText and writeToParcel still guard against null.
     */
    private Map<String, String> translations = new HashMap<>();

    public Title(String text) {
        this.text = text;
    }

    public final CharSequence getText() {
        if (translations != null && !translations.isEmpty()) {
            // The locale is looked up only when translations exist, and it comes from the
            // application instance rather than from a passed context.
            String language = ResourceNames.getLocaleName(EosApplication.getInstance()).toString();
            String translated = translations.get(language);
            if (translated != null) {
                return translated;
            }
        }
        return (text != null) ? text : "";
    }

    @Override
    public boolean isReal() {
        return this != EMPTY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // A null map is written with a count of 0, so the reader always finds a count.
        Map<String, String> map = (translations != null) ? translations : new HashMap<String, String>();
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }
}
