/*
 * Runs every manifest and entry load on one background thread, so loads never overlap and update
 * calls queue up. The first load reads the stored manifest, then tries the server; after that,
 * ready is set, the ready listener runs on the loader thread and the queued whenReady callbacks
 * are posted to the main thread. A successful fetch downloads changed entries into the content
 * folder, writes the manifest there, swaps it in and clears decoded bitmaps; listeners are then
 * told on the main thread. Readers use the volatile manifest field and the entry files without
 * waiting for the thread.
 */
package app.galtador.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.allavan.uptrade.android.galtador.activity.tabs.MainTab;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The content manager of the app. It loads the content manifest from the content server, keeps
 * the manifest's entries (configuration, menu, imprint, images, ...) as files, and tells its
 * listeners when they changed. The manifest is a JSON object:
 * {"revision": "...", "timestamp": millis, "entries": {"menu": {"url": "menu", "version": "3"}, ...}};
 * entry URLs are relative to the manifest URL, and an entry is downloaded again when its version
 * changed.
 * <p>
 * The manifest comes from the URL stored under {@link #MANIFEST_URL_KEY} in the app preferences if
 * one is stored, else from the first of {@link AppSession#manifestUrls} that answers. Without a
 * server the last loaded manifest is used.
 */
public class ImageLoader {

    /** The preference (in the app preferences) naming the manifest URL to load. */
    public static final String MANIFEST_URL_KEY = "content_manifest_url";

    /**
     * The name under which the last fetched manifest is written in the content folder; the first
     * load reads it back.
     */
    private static final String MANIFEST_FILE = "manifest.json";
    /**
     * A subfolder of the content folder for downloaded plans.
     */
    private static final String MAPS_DIR = "maps";

    /**
     * Told once, on the loader's thread, when the first load finished (with or without success).
     */
    public interface ReadyListener {
        void onReady();
    }

    /**
     * Told on the main thread when the content changed.
     */
    public interface Listener {
        void onImagesChanged();
    }

    /**
     * Told on the main thread when the content changed.
     */
    public interface ContentListener {
        void onContentChanged();
    }

    /**
     * The loaded manifest; not loaded while none was ever loaded.
     */
    public static final class Manifest {
        /**
         * A sentinel compared by identity; its entries are null, so getEntries gives an empty map.
         */
        static final Manifest NONE = new Manifest();

        private String revision;
        private long timestamp;
        /**
         * Filled by Gson from the JSON; downloadEntries replaces it with its own copy.
         */
        private Map<String, Entry> entries;

        public boolean isLoaded() {
            return this != NONE;
        }

        public Date getTimestamp() {
            return new Date(timestamp);
        }

        public String getRevision() {
            return revision;
        }

        Map<String, Entry> getEntries() {
            // Returns a new empty map on each call when there are no entries, so anything put into
            // it is not kept.
            return (entries != null) ? entries : new HashMap<String, Entry>();
        }
    }

    /**
     * Its fields are filled by Gson from the manifest JSON.
     */
    static final class Entry {
        String url;
        String version;
    }

    /**
     * Set by init; getInstance throws until then.
     */
    private static ImageLoader instance;

    private final Context context;
    /**
     * The content folder under the app's private files; the manifest, entries and plans all live
     * in it.
     */
    private final File directory;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With one thread, loads run one after another in call order, and a ready listener set late
     * runs on it too.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<ContentListener> contentListeners = new CopyOnWriteArrayList<>();
    /**
     * Guarded by this; it is filled only before the first load has finished.
     */
    private final List<Runnable> readyCallbacks = new ArrayList<>();
    /**
     * Decoded images by entry key, guarded by their own lock and emptied whenever a manifest is
     * set, so a changed file is decoded again.
     */
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    /**
     * Volatile because it is written on the loader thread and read from any thread.
     */
    private volatile Manifest manifest = Manifest.NONE;
    private volatile String manifestUrl;
    /**
     * elapsedRealtime at the end of the last load, whether or not it succeeded; 0 until the first
     * load finishes.
     */
    private volatile long lastUpdate;
    /**
     * Guarded by this, like ready and readyCallbacks.
     */
    private ReadyListener readyListener;
    private boolean ready;

    private ImageLoader(Context context) {
        this.context = context;
        this.directory = new File(context.getFilesDir(), "content");
    }

    /**
     * Creates the loader and starts the first load in the background.
     */
    public static void init(Context context) {
        // The application context is kept so the singleton holds no activity; calling init again
        // replaces the instance and starts another load.
        instance = new ImageLoader(context.getApplicationContext());
        instance.update();
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ImageLoader.init was not called");
        }
        return instance;
    }

    /**
     * Sets the listener of the first load; if that load already finished, it is told at once (on
     * the loader's thread).
     */
    public final void setReadyListener(final ReadyListener listener) {
        // If the first load is still running, load calls the stored listener when it finishes;
        // otherwise it is called here, outside the lock and on the executor.
        synchronized (this) {
            this.readyListener = listener;
            if (!ready) {
                return;
            }
        }
        // Queued behind any running load, so the listener runs after it.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
            }
        });
    }

    /**
     * Runs the callback on the main thread once the first load and the ready listener finished.
     */
    public final void whenReady(Runnable callback) {
        synchronized (this) {
            // Checked under the same lock load uses to set ready and drain the list, so no
            // callback is added after the drain and lost.
            if (!ready) {
                readyCallbacks.add(callback);
                return;
            }
        }
        mainHandler.post(callback);
    }

    public final synchronized boolean isReady() {
        return ready;
    }

    /**
     * Loads the manifest again in the background, and the entries that changed.
     */
    public final void update() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    /**
     * Loads again if the last load is older than the given age.
     */
    public final void updateIfOlderThan(long ageMillis) {
        // Example: the last load ended at 100000 ms of uptime and the age is 60000: a call at
        // 170000 loads, a call at 150000 does not.
        if (SystemClock.elapsedRealtime() - lastUpdate > ageMillis) {
            update();
        }
    }

    private void load() {
        boolean first;
        synchronized (this) {
            // Only the first run reads the stored manifest, so the app has content before the
            // server answers.
            first = !ready;
        }
        if (first) {
            readStoredManifest();
        }
        boolean changed = fetchManifest();
        // Set whether or not the fetch succeeded, so a failing server is not asked again until the
        // age passes once more.
        lastUpdate = SystemClock.elapsedRealtime();
        if (first) {
            ReadyListener listener;
            List<Runnable> callbacks;
            synchronized (this) {
                // ready, the listener and the callbacks are taken together under the lock; they
                // run outside it, so they may call back into this object.
                ready = true;
                listener = readyListener;
                callbacks = new ArrayList<>(readyCallbacks);
                readyCallbacks.clear();
            }
            if (listener != null) {
                // Runs on the loader thread before the callbacks are posted, so whenReady
                // callbacks see what it did.
                listener.onReady();
            }
            for (Runnable callback : callbacks) {
                mainHandler.post(callback);
            }
        }
        // Listeners hear only of a manifest fetched from the server; the stored one read on the
        // first load tells nobody.
        if (changed) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners();
                }
            });
        }
    }

    /**
     * Runs on the main thread; the copy-on-write lists let a listener remove itself while being
     * told.
     */
    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onImagesChanged();
        }
        for (ContentListener listener : contentListeners) {
            listener.onContentChanged();
        }
    }

    private void readStoredManifest() {
        File file = new File(directory, MANIFEST_FILE);
        if (!file.exists()) {
            return;
        }
        try {
            // A damaged stored manifest is logged and skipped, leaving the current manifest in
            // place.
            Manifest stored = gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Manifest.class);
            if (stored != null) {
                setManifest(stored);
            }
        } catch (IOException | JsonParseException e) {
            AppLogger.logException("ImageLoader", e);
        }
    }

    /**
     * The URLs the manifest is tried from, in order.
     */
    private List<String> getManifestUrls() {
        List<String> urls = new ArrayList<>();
        String configured = context.getSharedPreferences(AppInfo.getPreferencesName(), Context.MODE_PRIVATE)
                .getString(MANIFEST_URL_KEY, null);
        // A configured URL replaces the built-in list instead of being tried before it.
        if (configured != null) {
            urls.add(configured);
        } else {
            for (String url : AppSession.manifestUrls) {
                urls.add(url);
            }
        }
        return urls;
    }

    /**
     * @return whether a manifest was loaded
     */
    private boolean fetchManifest() {
        for (String url : getManifestUrls()) {
            try {
                ContentClient.Response response = ContentClient.get(url);
                Manifest loaded = gson.fromJson(response.getText(), Manifest.class);
                // Treating an empty manifest as an IOException moves on to the next URL.
                if (loaded == null) {
                    throw new IOException("empty manifest");
                }
                // The server time is taken only from a response whose manifest parsed.
                if (response.serverTime > 0) {
                    TimeProvider.getInstance().setServerTime(response.serverTime);
                }
                // Kept before the downloads, so getManifestUrl names the server that answered even
                // if writing the manifest then fails.
                manifestUrl = url;
                downloadEntries(url, loaded);
                directory.mkdirs();
                // Written after the entries, so a stored version never claims a file that was not
                // fetched; failed entries are stored without a version.
                writeFile(new File(directory, MANIFEST_FILE), gson.toJson(loaded).getBytes(StandardCharsets.UTF_8));
                // Swapped in last, so readers see the new manifest only once its files are in
                // place.
                setManifest(loaded);
                return true;
            } catch (IOException | JsonParseException e) {
                AppLogger.logException("ImageLoader", e);
            }
        }
        // Every URL failed: the current manifest, stored or NONE, stays.
        return false;
    }

    /**
     * Downloads the entries whose version differs from the current manifest's. An entry that fails
     * keeps its old file and loses its version, so the next load tries it again.
     */
    private void downloadEntries(String baseUrl, Manifest loaded) {
        // Versions are compared with the manifest in use, which on the first load is the stored
        // one.
        Map<String, Entry> old = manifest.getEntries();
        // A copy in the source map's order, put into loaded at the end with the cleared versions.
        Map<String, Entry> entries = new LinkedHashMap<>(loaded.getEntries());
        directory.mkdirs();
        for (Map.Entry<String, Entry> item : entries.entrySet()) {
            Entry entry = item.getValue();
            Entry previous = old.get(item.getKey());
            File file = getEntryFile(item.getKey());
            // Entries without a URL get no file.
            if (entry == null || entry.url == null) {
                continue;
            }
            // Skipped only when both versions match, the new one is not null and the file exists;
            // a new key, a null version or a missing file downloads again. Example: old "3", new
            // "3", file present: kept; new "4": fetched.
            if (previous != null && entry.version != null && entry.version.equals(previous.version) && file.exists()) {
                continue;
            }
            try {
                writeFile(file, ContentClient.get(ContentClient.resolve(baseUrl, entry.url)).body);
            } catch (IOException e) {
                AppLogger.logException("ImageLoader", e);
                entry.version = null;
            }
        }
        loaded.entries = entries;
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        // Written to a temporary file and then renamed, so a reader never sees a half-written
        // entry.
        File temp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        }
        if (!temp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }

    private void setManifest(Manifest loaded) {
        // Decoded bitmaps belong to the old files, so they are dropped whenever the manifest
        // changes.
        synchronized (bitmaps) {
            bitmaps.clear();
        }
        AppInfo.revision = loaded.revision;
        manifest = loaded;
    }

    public final Manifest getManifest() {
        return manifest;
    }

    /**
     * The URL the manifest was loaded from, else the first one to try.
     */
    public final String getManifestUrl() {
        String url = manifestUrl;
        // Before any fetch succeeded this is the configured URL or the first built-in one; get(0)
        // throws if that list is empty.
        return (url != null) ? url : getManifestUrls().get(0);
    }

    /**
     * The file an entry is kept in (it may not exist).
     */
    public final File getEntryFile(String key) {
        try {
            // URL encoding makes any key one flat file name, e.g. "maps/a b" becomes
            // entry_maps%2Fa+b.
            return new File(directory, "entry_" + URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return whether the manifest names the entry and its file is here
     */
    public final boolean hasEntry(String key) {
        // Both checks are needed: a file may remain for an entry the new manifest dropped, and a
        // named entry may have no file yet.
        return manifest.getEntries().containsKey(key) && getEntryFile(key).exists();
    }

    /**
     * Reads a JSON entry as the given type.
     */
    public final Object load(String key, Type type) throws MenuLoadException {
        if (!hasEntry(key)) {
            throw new MenuLoadException("no content entry " + key);
        }
        try {
            String json = new String(Files.readAllBytes(getEntryFile(key).toPath()), StandardCharsets.UTF_8);
            // Parsed with JsonMapper, not the loader's Gson; its errors come as JsonReadException.
            return new JsonMapper().fromJson(json, type);
        } catch (IOException | JsonReadException e) {
            throw new MenuLoadException("cannot read content entry " + key, e);
        }
    }

    /**
     * The image entry, or null if there is none or it is no image.
     */
    public final Bitmap getBitmap(String key) {
        // The manifest check keeps images of dropped entries from showing.
        if (key == null || !hasEntry(key)) {
            return null;
        }
        // Decoding runs under the lock, so two threads asking for one key decode it once.
        synchronized (bitmaps) {
            Bitmap bitmap = bitmaps.get(key);
            if (bitmap == null) {
                // decodeFile gives null for a file that is no image; null is not cached, so the
                // next call tries again.
                bitmap = BitmapFactory.decodeFile(getEntryFile(key).getPath());
                if (bitmap != null) {
                    bitmaps.put(key, bitmap);
                }
            }
            return bitmap;
        }
    }

    /**
     * Same as getBitmap.
     */
    public final Bitmap load(String key) {
        return getBitmap(key);
    }

    /**
     * Adds a tab "more.&lt;key&gt;" for each item of the menu entry to the list; its actions go to
     * the handler. Without a menu nothing is added.
     */
    @SuppressWarnings("unchecked")
    public final void registerMenu(ActionHandler handler, List<MainTab> tabs) {
        List<MenuItem2> menu;
        try {
            menu = (List<MenuItem2>) load("menu", MenuItem2.LIST_TYPE);
        } catch (MenuLoadException e) {
            // A missing or unreadable menu is only logged and leaves the tabs unchanged.
            AppLogger.log("ImageLoader", e);
            return;
        }
        for (MenuItem2 item : ListUtils.emptyIfNull(menu)) {
            // Null items and items without a key get no tab.
            if (item != null && item.getKey() != null) {
                tabs.add(new MenuTabItem("more." + item.getKey(), 23, item, handler));
            }
        }
    }

    /**
     * The folder downloaded network plans are kept in.
     */
    public final File getMapDirectory() {
        return new File(directory, MAPS_DIR);
    }

    /**
     * @return whether the plan with the id was downloaded
     */
    public final boolean isDownloaded(String planId) {
        // Looks for the plan's file by id alone, without asking the manifest.
        return new File(getMapDirectory(), planId).exists();
    }

    /**
     * The file of the plan with the id: the address of its image (the "maps" entry names it
     * relative to the manifest) and the file in the map folder it is kept in.
     */
    public final MapFile getMapFile(String planId) throws MenuLoadException {
        MapPlan plan = new MapPlanProvider().findPlan(planId);
        if (plan == null || plan.getUrl() == null) {
            throw new MenuLoadException("no plan " + planId);
        }
        try {
            // The plan URL is resolved against the manifest URL, so a relative plan path follows
            // the server the manifest came from.
            return new MapFile(planId, ContentClient.resolve(getManifestUrl(), plan.getUrl()),
                    new File(getMapDirectory(), planId));
        } catch (IOException e) {
            throw new MenuLoadException("bad address of plan " + planId, e);
        }
    }

    /**
     * Downloads the plan file, trying up to the given number of times.
     */
    public final void download(MapFile file, int attempts) throws MenuLoadException {
        file.download(attempts);
    }

    public final void addListener(Listener listener) {
        // The copy-on-write lists let listeners be added and removed from any thread while the
        // main thread iterates over them.
        listeners.add(listener);
    }

    public final void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public final void addListener(ContentListener listener) {
        contentListeners.add(listener);
    }

    public final void removeListener(ContentListener listener) {
        contentListeners.remove(listener);
    }
}
