/*
 * Shows an image stored as a resource and picked by ident. When the field handler is enabled,
 * attach and detach only broadcast change and remove events carrying the ident. Otherwise the
 * field registers for those events and for resource downloads, records the latest announced ident,
 * and loads it, falling back to the field's resource_identifier attribute. If the resource stream
 * is not yet available, the image appears once onResourceDownloaded delivers a matching file or a
 * finished download triggers another load.
 */
package de.rendavia.mticket.view.viewtypes;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.ResourceListener;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.model.resource.Resource;
import de.rendavia.mticket.view.FieldEvent;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.ResourceDownloadListener;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.PlainViewHolder;

import app.galtador.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageViewType extends FieldViewType
        implements
        ResourceListener,
        ResourceDownloadListener {

    /**
     * Action names and the extra key are prefixed with the class name; onFieldEvent matches events
     * by these strings.
     */
    public static final String ACTION_IMAGE_CHANGED = ImageViewType.class.getName() + ".IMAGE_CHANGED";
    public static final String ACTION_IMAGE_REMOVED = ImageViewType.class.getName() + ".IMAGE_REMOVED";
    public static final String IDENT_EXTRA = ImageViewType.class.getName() + ".IDENT";
    private ImageView imageView;
    /**
     * resourceIdent is the ident currently wanted; loadedIdent is the last one actually decoded
     * and shown, null until then.
     */
    private String resourceIdent;
    private String loadedIdent;
    /**
     * Parallel lists: each announced change adds a null placeholder and its ident at the same
     * index. Because a change first drops the existing null entry, each list holds at most one
     * entry.
     */
    private ArrayList<FieldViewType> placeholders;
    private ArrayList<String> pendingIdents;

    public ImageViewType(FormField owner) {
        super(owner, false);
    }

    @Override
    protected void bind(BaseViewHolder viewHolder) {
        // Nothing shall be done here.
    }

    private void loadImage() {
        // The last pending ident wins; without pending idents the field attribute is used.
        if (pendingIdents.size() > 0) {
            resourceIdent = pendingIdents.get(pendingIdents.size() - 1);
        } else {
            JsonElement resourceElem = getProductField().getAttributes().get("resource_identifier");

            resourceIdent = (resourceElem instanceof JsonPrimitive) ? resourceElem.getAsString() : null;
        }

        // No ident: the image is cleared and hidden only if one was shown before; otherwise
        // nothing changes.
        if (resourceIdent == null) {
            if (loadedIdent != null) {
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.GONE);
            }

            return;
        }
        // A null stream means the resource is not available yet; the download callbacks load it
        // later.
        InputStream is = TickeosLibraryInternal.openResourceStream(getContext(),
                resourceIdent);
        if (is != null) {
            loadImageFromStream(resourceIdent, is);

            try {
                // Closed after decoding; a failure to close is only logged.
                is.close();
            } catch (IOException e) {
                LogCat.e("ViewTypeImage", "IOException: " + e.getMessage());
            }
        }
    }

    @Override
    protected BaseViewHolder createViewHolder(LayoutInflater inflater,
                                              ProductField productField) {
        View target = inflater.inflate(R.layout.tickeos_layoutfield_image, getFormField(), false);

        imageView = target.findViewById(R.id.imageview);

        return new PlainViewHolder((ViewGroup) target);
    }

    @Override
    public void onDetach() {
        // In enabled mode this field announces the removal instead of dropping listeners.
        if (getFieldHandler().isEnabled()) {
            FieldEvent e = new FieldEvent(ACTION_IMAGE_REMOVED);
            e.getExtras().putString(IDENT_EXTRA, resourceIdent);
            dispatchEvent(e);
        } else {
            // Unregisters what onAttach registered in the same branch.
            TickeosLibraryInternal.removeResourceListener(this);
            getFieldHandler().removeListener(this);
        }
        super.onDetach();
    }

    @Override
    public void onAttach() {
        super.onAttach();

        JsonElement resourceElem = getProductField().getAttributes().get("resource_identifier");

        // The ident comes from the field attribute, null when it is missing or not a primitive.
        resourceIdent = (resourceElem instanceof JsonPrimitive) ? resourceElem.getAsString() : null;

        if (getFieldHandler().isEnabled()) {
            FieldEvent e = new FieldEvent(ACTION_IMAGE_CHANGED);
            e.getExtras().putString(IDENT_EXTRA, resourceIdent);
            dispatchEvent(e);
        } else {
            getFieldHandler().addListener(this);
            TickeosLibraryInternal.addResourceListener(this);

            // The lists are created only in this branch, the same one that subscribes to
            // onFieldEvent.
            placeholders = new ArrayList<>();
            pendingIdents = new ArrayList<>();


            loadImage();
        }
    }

    @Override
    public void onFieldEvent(FieldEvent event) {
        if (ACTION_IMAGE_CHANGED.equals(event.getAction())) {
            // Drop the previous unprocessed change, if any.
            int unprocessed = placeholders.indexOf(null);

            if (unprocessed >= 0) {
                placeholders.remove(unprocessed);
                pendingIdents.remove(unprocessed);
            }

            // Mark last change as unprocessed.
            pendingIdents.add(event.peekExtras().getString(IDENT_EXTRA));
            placeholders.add(null);

            // Loading waits until the view holder, and with it imageView, exists.
            if (getViewHolder() != null) {
                loadImage();
            }
        } else if (ACTION_IMAGE_REMOVED.equals(event.getAction())) {
            // A removal drops the pending ident, so loadImage falls back to the field's own
            // attribute.
            int unprocessed = placeholders.indexOf(null);

            if (unprocessed >= 0) {
                placeholders.remove(unprocessed);
                pendingIdents.remove(unprocessed);
            }

            if (getViewHolder() != null) {
                loadImage();
            }
        }
    }

    @Override
    public void addToJson(JsonObject clientData, boolean submitHidden, boolean submitOptional) {
        // Not used
    }


    @Override
    public void onResourceDownloaded(Resource resource, File file) {
        LogCat.v("ViewTypeImage", "onResourceDownloaded resource=" + resource + " file=" + file);

        // Downloads for other idents and missing files are ignored, so a download for a replaced
        // ident is not shown.
        if (resourceIdent == null || !resourceIdent.equals(resource.getIdentifier()) || file == null) {
            return;
        }

        final String ident = resourceIdent;
        final File f = file;
        try {
            FileInputStream is = new FileInputStream(f);
            loadImageFromStream(ident, is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResourceDownloadFinished(boolean downloadCompleted) {
        LogCat.v("ViewTypeImage", "onResourceDownloadFinished success=" + downloadCompleted);

        // Retries only if no image has been decoded yet; an image already shown is kept.
        if (downloadCompleted && loadedIdent == null) {
            loadImage();
        }
    }


    private void loadImageFromStream(String ident, InputStream is) {
        LogCat.v("ViewTypeImage", "loadImageFromStream ident=" + ident + " stream=" + is);

        TypedValue value = new TypedValue();
        value.density = TypedValue.DENSITY_DEFAULT;
        Drawable d = Drawable.createFromResourceStream(null, value, is, null);
        // Undecodable data leaves the current image and loadedIdent unchanged.
        if (d == null) {
            LogCat.e("ViewTypeImage", "Could not decode image ident=" + ident);
            return;
        }

        LogCat.v("ViewTypeImage", "drawable.getIntrinsicHeight()=" + d.getIntrinsicHeight());

        imageView.setImageDrawable(d);
        imageView.setVisibility(View.VISIBLE);

        // Recorded only after a successful decode; onResourceDownloadFinished checks it.
        loadedIdent = ident;
    }

}
