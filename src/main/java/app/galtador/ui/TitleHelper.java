/*
 * A static helper that builds a fragment's fallback title from its tag and context.
 */
package app.galtador.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Titles for fragments that set none.
 */
public final class TitleHelper {

    private TitleHelper() {
    }

    /**
     * A tab's fragment is tagged with its tab id, so its default title is the tab title resource
     * (tab_&lt;id&gt;_title). Returns null when there is none; the activity then shows its default
     * title.
     */
    public static CharSequence defaultTitle(Fragment fragment) {
        Context context = fragment.getContext();
        String tag = fragment.getTag();
        // A detached fragment, or one added without a tag, gets null here.
        if (context == null || tag == null) {
            return null;
        }
        return ResourceNames.getStringByMinArgs(context, 3, "tab", tag, "title");
    }
}
