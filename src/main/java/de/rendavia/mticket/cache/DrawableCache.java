/*
 * Loads drawables from URL strings in the background and keeps them in an LRU memory cache of 128
 * entries keyed by the URL string. getDrawable returns a drawable only once it is cached. The
 * first call stores a loading marker and starts a DrawableRequest run through DrawableCallback,
 * which later swaps the marker for the drawable and notifies every registered listener. Callers
 * therefore add a listener and ask again when notified. The markers keep a key from being
 * downloaded twice while it loads and after its URL fails to parse.
 */
package de.rendavia.mticket.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

import de.rendavia.mticket.common.LogCat;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DrawableCache {
    // cache marker for an entry whose download is in progress
    private static final Object LOADING = new Object();
    // cache marker for an entry whose URL could not be parsed
    private static final Object FAILED = new Object();
    /**
     * Set by init and returned by getInstance; it stays null until init runs.
     */
    private static DrawableCache instance;
    private final ArrayList<Listener> listeners = new ArrayList();
    private final Context context;
    /**
     * Package-visible so DrawableCallback can store finished drawables and drop entries.
     */
    final LruCache<String, Object> memoryCache;

    public interface Listener {
        void onDrawableLoaded(String str, Drawable drawable);
    }

    public static void init(Context appContext) {
        instance = new DrawableCache(new WeakReference<>(appContext).get());
    }

    public static DrawableCache getInstance() {
        return instance;
    }

    public DrawableCache(Context context) {
        this.memoryCache = new LruCache(128);
        this.context = context;
    }

    public void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    public Drawable getDrawable(String uri) {
        Object tmp = this.memoryCache.get(uri);
        if (tmp == LOADING) {
            return null;
        }
        if (tmp == FAILED) {
            return null;
        }
        // First request for this key: the loading marker goes in before parsing, so a repeat call
        // returns null instead of starting a second load.
        if (tmp == null) {
            this.memoryCache.put(uri, LOADING);
            URL url = null;
            try {
                url = new URL(uri);
            } catch (MalformedURLException e) {
                LogCat.stackTrace("UrlDrawableCache", e);
                this.memoryCache.put(uri, FAILED);
                return null;
            }
            // The drawable is delivered later through the callback and the listeners, not through
            // this return value.
            new DrawableCallback(this, null, null, uri).execute(new DrawableRequest(this, this.context, url, uri));
            return null;
        }
        // Anything stored that is not one of the two markers is a finished drawable.
        return (Drawable) tmp;
    }

    /**
     * Called by DrawableCallback after a drawable is cached; listeners run in the order they were
     * added.
     */
    static void notifyListeners(DrawableCache drawableCache, String str, Drawable drawable) {
        for (Listener listener : drawableCache.listeners) {
            listener.onDrawableLoaded(str, drawable);
        }
    }
}
