package app.galtador.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.List;

public final class WebcamAdapter extends ArrayAdapter<Webcam> {

    private final int itemLayoutId;

    /**
     * Creates a new adapter for the given webcams.
     * <p/>
     * <p>Each row is inflated from the row_webcam_image layout.</p>
     *
     * @param context A context interface for accessing application resources.
     * @param webcams A list of Webcams to represent.
     */
    public WebcamAdapter(Context context, List<Webcam> webcams) {
        // Resource id 0 is passed because getView inflates rows itself from itemLayoutId.
        super(context, 0, webcams);
        itemLayoutId = R.layout.row_webcam_image;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if its tag is a WebcamViewHolder. Otherwise a fresh row
        // is inflated and tagged, so a foreign view is never bound.
        Object tag = convertView == null ? null : convertView.getTag();
        final WebcamViewHolder holder;
        if (tag instanceof WebcamViewHolder) {
            holder = (WebcamViewHolder) tag;
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(itemLayoutId, parent, false);
            tag = new WebcamViewHolder(convertView);
            convertView.setTag(tag);
            holder = (WebcamViewHolder) tag;
        }

        Webcam webcam = getItem(position);
        holder.titleView.setText(webcam.getTitle());
        // The fragment lists only webcams whose image is set, so rows get a loaded image.
        holder.imageView.setImageDrawable(webcam.getImage());

        return convertView;
    }

    /**
     * Caches the child views so recycled rows skip findViewById.
     */
    private static final class WebcamViewHolder {
        public final TextView titleView;
        public final ImageView imageView;

        /**
         * Constructs a new ViewHolder instance.
         *
         * @param view The row view holding the title and image views.
         */
        public WebcamViewHolder(final View view) {
            titleView = view.findViewById(R.id.tv_title);
            imageView = view.findViewById(R.id.img_webcam);
        }
    }
}
