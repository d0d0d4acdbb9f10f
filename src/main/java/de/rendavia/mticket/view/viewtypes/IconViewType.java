/*
 * Shows a read-only field with an icon that is loaded asynchronously. createViewHolder looks up
 * the icon identifier in the field content and requests the resource with this object as callback.
 * onImageLoaded later draws the returned stream into iconView, and onImageLoadCancelled drops the
 * callbacks still pending for this object. The label, text, additional info and visibility are
 * bound the same way as in other display fields.
 */
package de.rendavia.mticket.view.viewtypes;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.TextInputViewHolder;

import app.galtador.ui.R;

import java.io.InputStream;

public class IconViewType extends DisplayTextViewType implements TickeosLibraryInternal.ResourceStreamCallback {
    private ImageView iconView;

    public IconViewType(FormField field) {
        super(field);
    }

    @Override
    protected BaseViewHolder createViewHolder(LayoutInflater inflater, ProductField field) {
        // The identifier may be absent or JSON null; both leave the icon empty.
        JsonElement iconIdentifier = getProductField().getContent().get("icon_resource_identifier");
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.tickeos_layoutfield_display_icon, getFormField(), false);
        // The image view is stored before the request is made, so onImageLoaded has a target when
        // it is called back.
        this.iconView = root.findViewById(R.id.img_icon);
        // Without an identifier, no request is made and any drawable is cleared.
        if (!GsonProvider.isJsonNull(iconIdentifier)) {
            String iconIdentifierString = iconIdentifier.getAsString();
            TickeosLibraryInternal.requestResource(getContext(), this, iconIdentifierString, this);
        } else {
            this.iconView.setImageDrawable(null);
        }
        TextInputViewHolder holder = new TextInputViewHolder(root);
        bindLabel(holder, field);
        bindText(holder, field);
        bindAdditionalInfo(holder, field);
        applyVisibility(holder);
        return holder;
    }

    @Override
    public void onImageLoadCancelled() {
        TickeosLibraryInternal.removePendingResourceCallbacks(this);
    }

    public void onImageLoaded(String iconIdentifier, InputStream inputStream) {
        // A null stream leaves whatever the image view already shows.
        if (inputStream != null) {
            // The drawable is decoded from the stream with an empty source name.
            this.iconView.setImageDrawable(Drawable.createFromStream(inputStream, ""));
        }
    }
}
