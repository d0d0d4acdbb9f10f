/*
 * Finishes a DrawableCache load. On success it replaces the key's loading marker with the drawable
 * and notifies the cache's listeners. On a response callback it removes the key, so the next
 * getDrawable call for that URL starts a new load.
 */
package de.rendavia.mticket.cache;

import android.graphics.drawable.Drawable;

import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;

import app.galtador.ui.AuthenticationHandler;
import app.galtador.ui.ResponseWrapper;

class DrawableCallback extends RequestTask {
    final DrawableCache cache;
    final String key;

    DrawableCallback(DrawableCache drawableCache, AuthenticationHandler owner, RequestCallback requestCallback, String str) {
        // The owner and callback arguments are not passed on; the superclass receives null for
        // both.
        super(null, null);
        this.cache = drawableCache;
        this.key = str;
    }

    @Override
    protected void onSuccess(Object result) {
        Drawable drawable = (Drawable) result;
        this.cache.memoryCache.put(this.key, drawable);
        DrawableCache.notifyListeners(this.cache, this.key, drawable);
    }

    @Override
    protected void onResponse(ResponseWrapper response) {
        this.cache.memoryCache.remove(this.key);
    }
}
