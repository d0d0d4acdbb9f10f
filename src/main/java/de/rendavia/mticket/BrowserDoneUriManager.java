/*
 * Keeps two Bundles keyed by done URI string. pairs, filled by generatePair, maps a done URI to
 * its cancel URI; entries, filled by put, holds the fragment tag, request code, extras and cancel
 * URI of each flow. A caller generates a pair, registers the done URI with put before the browser
 * returns, then looks up the returned URI with find and drops it with remove. saveState hands both
 * Bundles out and the constructor takes them back, so registrations survive the activity being
 * recreated.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.UUID;

/**
 * Keeps the done URIs of browser flows (custom tabs) that a {@link TickeosActivity} waits for:
 * which fragment gets the result, with which request code and extras. The URIs it generates use
 * the scheme "&lt;package&gt;.tickeos" and the host "browser", which the activity's intent filter
 * receives; a generated pair's cancel URI belongs to the same flow as its done URI.
 */
public class BrowserDoneUriManager {

    private static final String KEY_TAG = "tag";
    private static final String KEY_REQUEST_CODE = "request_code";
    private static final String KEY_EXTRAS = "extras";
    private static final String KEY_CANCEL = "cancel";
    private static final String KEY_PAIRS = "pairs";
    private static final String KEY_ENTRIES = "entries";

    /**
     * A done URI and the cancel URI of the same browser flow.
     */
    public static class BrowserUriPair {
        private final Uri doneUri;
        private final Uri cancelUri;

        public BrowserUriPair(Uri doneUri, Uri cancelUri) {
            this.doneUri = doneUri;
            this.cancelUri = cancelUri;
        }

        public Uri getDoneUri() {
            return doneUri;
        }

        public Uri getCancelUri() {
            return cancelUri;
        }
    }

    /**
     * A registered flow: the tag of the fragment that gets the result, its request code and the
     * extras handed back with the result.
     */
    public static class Entry {
        /**
         * The values Bundle stored by put; the getters read from it directly.
         */
        private final Bundle values;
        /**
         * Set by find according to which URI matched; it is not stored with the values.
         */
        private final boolean cancelled;

        Entry(Bundle values, boolean cancelled) {
            this.values = values;
            this.cancelled = cancelled;
        }

        public String getTag() {
            return values.getString(KEY_TAG);
        }

        public int getRequestCode() {
            return values.getInt(KEY_REQUEST_CODE);
        }

        public Bundle getExtras() {
            return values.getBundle(KEY_EXTRAS);
        }

        /**
         * @return whether the flow ended at its cancel URI
         */
        public boolean isCancelled() {
            return cancelled;
        }
    }

    private final String scheme;
    /** done URI -> cancel URI of the generated pairs */
    private final Bundle pairs;
    /** done URI -> entry values */
    private final Bundle entries;

    /**
     * @param state what {@link #saveState} returned, or null
     */
    public BrowserDoneUriManager(Context context, Bundle state) {
        scheme = context.getPackageName() + ".tickeos";
        // The saved Bundles are taken as they are, not copied, so later changes also show in the
        // Bundle that was passed in.
        pairs = state == null ? new Bundle() : state.getBundle(KEY_PAIRS);
        entries = state == null ? new Bundle() : state.getBundle(KEY_ENTRIES);
    }

    /**
     * Generates a new pair of done and cancel URIs.
     */
    public BrowserUriPair generatePair() {
        // A random UUID gives each pair its own path, so flows started one after another do not
        // share URIs.
        String id = UUID.randomUUID().toString();
        Uri base = new Uri.Builder().scheme(scheme).authority("browser").build();
        // The done and cancel URIs differ only in the path segment before the id:
        // browser/done/<id> against browser/cancel/<id>.
        Uri done = base.buildUpon().appendPath("done").appendPath(id).build();
        Uri cancel = base.buildUpon().appendPath("cancel").appendPath(id).build();
        // Only generated pairs are recorded; for a done URI from elsewhere there is no cancel URI,
        // and put then stores null for it.
        pairs.putString(done.toString(), cancel.toString());
        return new BrowserUriPair(done, cancel);
    }

    /**
     * Registers the flow that ends at doneUri (and at its cancel URI, if generated here).
     */
    public void put(Uri doneUri, String tag, int requestCode, Bundle extras) {
        Bundle values = new Bundle();
        values.putString(KEY_TAG, tag);
        values.putInt(KEY_REQUEST_CODE, requestCode);
        values.putBundle(KEY_EXTRAS, extras);
        values.putString(KEY_CANCEL, pairs.getString(doneUri.toString()));
        // Registering the same done URI again replaces the earlier registration.
        entries.putBundle(doneUri.toString(), values);
    }

    /**
     * @return the flow that ends at the given done or cancel URI, or null
     */
    public Entry find(Uri uri) {
        String key = uri.toString();
        // A direct hit on a done URI is the normal end of a flow, so the entry is not marked as
        // cancelled.
        Bundle values = entries.getBundle(key);
        if (values != null) {
            return new Entry(values, false);
        }
        // Otherwise the stored cancel URI of each registered flow is compared, one flow after
        // another.
        for (String done : entries.keySet()) {
            values = entries.getBundle(done);
            if (key.equals(values.getString(KEY_CANCEL))) {
                return new Entry(values, true);
            }
        }
        return null;
    }

    /**
     * Forgets the flow that ends at the given done or cancel URI.
     */
    public void remove(Uri uri) {
        String key = uri.toString();
        // The keys are copied into an array first, because entries are removed during the loop.
        for (String done : entries.keySet().toArray(new String[0])) {
            // A URI matches either as a done URI or as a cancel URI; both remove the same flow.
            if (key.equals(done) || key.equals(entries.getBundle(done).getString(KEY_CANCEL))) {
                entries.remove(done);
                // The pair is removed too, so the cancel URI of a removed flow is no longer known.
                pairs.remove(done);
            }
        }
    }

    /**
     * Returns the live Bundles, not copies, for the activity's saved instance state.
     */
    public Bundle saveState() {
        Bundle state = new Bundle();
        state.putBundle(KEY_PAIRS, pairs);
        state.putBundle(KEY_ENTRIES, entries);
        return state;
    }
}
