/*
 * HTTP request whose response body is decoded into a Drawable named after the source URL string.
 */
package de.rendavia.mticket.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.request.BaseHttpRequest2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class DrawableRequest extends BaseHttpRequest2 {
    final String srcName;

    /**
     * The cache argument is not kept; only the URL string is stored, as the drawable's source
     * name.
     */
    DrawableRequest(DrawableCache drawableCache, Context context, URL url, String str) {
        super(context, url);
        this.srcName = str;
    }

    @Override
    protected Object parseStream(InputStream stream) {
        // The stream is closed here after decoding. A close error is only logged, and the decoded
        // drawable, which may be null, is still returned.
        Drawable d = Drawable.createFromStream(stream, this.srcName);
        try {
            stream.close();
        } catch (IOException e) {
            LogCat.e("BaseHttpRequest", "IOException: " + e.getMessage());
        }
        return d;
    }
}
