/*
 * Keeps a process-wide static table of Backend entries that is loaded lazily and only once from an
 * encrypted raw resource. The resource is AES-decrypted through AesCrypto, parsed by Gson into a
 * generic map, stripped of null and empty-list entries, then re-serialized and parsed into a
 * Backends container. Every lookup that takes a Context triggers that load first.
 * selectActiveBackend picks the active backend once, trying the stored preference, then the
 * default-flagged entry, then the first entry, and afterwards initializes NetworkClientHolder.
 * getActiveBackend throws until that selection has happened.
 */
package de.rendavia.mticket.backend;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.backend.structure.Backends;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.crypto.AesCrypto;
import de.rendavia.mticket.network.NetworkClientHolder;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import app.galtador.ui.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.spec.SecretKeySpec;

public class BackendRegistry {

	/**
	 * LinkedHashMap keeps configuration order, so the "first" fallback means the first backend
	 * listed; a repeated id replaces the value but keeps its original position.
	 */
	private static LinkedHashMap<String, Backend> backends = new LinkedHashMap<String, Backend>();
	/**
	 * Ends as the id of the last backend flagged default, because the load loop overwrites it; it
	 * stays null if none is flagged.
	 */
	private static String defaultBackendId;
	private static Backend activeBackend;
	private static boolean loaded = false;
	
	/**
	 * Does not trigger loading, so it returns 0 until a method taking a Context has run.
	 */
	public static int getBackendCount() {
		return backends.size();
	}
	
    public static void selectActiveBackend(Context context) {
        loadBackends(context);
    	
        // Selection runs only once; later calls keep the chosen backend and do not re-initialize
        // the network client.
        if ( activeBackend == null ) {
            // An unset preference falls back to defaultBackendId, so on first run this branch and
            // the next pick the same entry.
            String activeBackendId = SharedPrefs.getString(context, MobileShopPrefKey.ACTIVE_BACKEND, defaultBackendId);
            if ( backends.containsKey(activeBackendId) ) {
                activeBackend = backends.get(activeBackendId);
            }
            else if ( backends.containsKey(defaultBackendId) ) {
                activeBackend = backends.get(defaultBackendId);
            }
            else if ( backends.size() > 0 ) {
                // Select any backend.
                for ( Map.Entry<String, Backend> e : backends.entrySet() ) {
                    // Breaking after the first entry selects the earliest inserted backend.
                    activeBackend = e.getValue();
                    break;
                }
            }
            else {
                // Reached only when the configuration yielded no backends at all.
                throw new RuntimeException("No active backend found. Please check backend configuration.");
            }

            NetworkClientHolder.getInstance().init(context);
        }
    }

    public static Set<String> getBackendIds(Context context) {
        loadBackends(context);
        // A read-only view over the live key set.
        return Collections.unmodifiableSet(backends.keySet());
    }
	
    public static boolean hasBackend(Context context, String backendId) {
        loadBackends(context);
        return backends.containsKey(backendId);
    }

    public static Backend getBackend(Context context, String backendId) {
        loadBackends(context);
        return backends.get(backendId);
    }

    // Reads the encrypted backend configuration from the raw resource and decrypts it.
    private static void loadBackends(Context context){

        if ( ! loaded ) {
            final int resourceId = BackendDefaults.DEFAULT_INDEX;
            InputStream bin = context.getResources().openRawResource(R.raw.parsed_licenses);
            String json = null;
            int size;

            byte[] bytes = null;

            try {
                size = bin.available();
                bytes = new byte[size];
                bin.read(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // The first 16 UTF-8 bytes of this literal become a 128-bit AES key.
                byte[] npda = "<AES_KEY_PLACEHOLDER_16_BYTES>".getBytes("UTF-8");
                byte[] key = new byte[16];
                System.arraycopy(npda, 0, key, 0, 16);
                SecretKeySpec aesKey = new SecretKeySpec(key, 0, 16, "AES");
                SecretKeySpec newKey = new SecretKeySpec(aesKey.getEncoded(), "AES");
                // The decrypted bytes are read as UTF-8 JSON.
                byte[] resBytes = AesCrypto.decrypt(bytes, newKey);

                json = new String(resBytes, StandardCharsets.UTF_8);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The generic map type makes Gson produce nested maps and lists instead of a typed
            // object, so entries can be filtered before binding.
            Type type = new MapTypeToken().getType();
            Map<String, Object> map = new Gson().fromJson(json, type);
            // An explicit iterator lets entries be removed mid-loop without a
            // ConcurrentModificationException.
            Iterator<Map.Entry<String, Object>> itr = map.entrySet().iterator();
            while(itr.hasNext()) {
                Map.Entry<String, Object> entry = itr.next();
                if (entry.getValue() == null) {
                    itr.remove();
                    LogCat.v("b", "remove" + entry.getKey());
                } else if (entry.getValue().getClass().equals(ArrayList.class)) {
                    if (((ArrayList) entry.getValue()).size() == 0) {
                        itr.remove();
                        LogCat.v("b", "remove array" + entry.getKey());
                    }
                }
            }
            // Pruned data goes back to JSON so Backends can be bound by type; pretty printing only
            // adds whitespace.
            json = new GsonBuilder().setPrettyPrinting().create().toJson(map);
            Backends backendContainer = new Gson().fromJson(json, Backends.class);
            for (Backend b : backendContainer.getBackends()) {
                backends.put(b.getId(), b);
                if (b.isDefault()) {
                    defaultBackendId = b.getId();
                }
            }
            // Set only after all entries are stored.
            loaded = true;
        }
    }

	/**
	 * Does not load anything; selectActiveBackend must have run first.
	 */
	public static Backend getActiveBackend() {
		if ( activeBackend == null ) {
			throw new IllegalStateException("Backend is not initialized.");
		}
		return activeBackend;
	}
}
