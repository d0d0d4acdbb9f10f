package de.rendavia.mticket.buyticket.payment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.galtador.ui.R;

/**
 * View that holds the payment method icon with an image.
 */
public class PaymentLogoView extends RelativeLayout {
    private ImageView logoImage;
    private ImageView checkedIcon;

    public PaymentLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public PaymentLogoView(Context context) {
        super(context);

        initViews(context);
    }

    /**
     * Both constructors call this, so logoImage and checkedIcon are set before any other method
     * runs. The layout is inflated straight into this view.
     */
    public void initViews(Context context) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.tickeos_payment_logo_view, this, true);

        checkedIcon = findViewById(R.id.payment_logo_view_checked);
        logoImage = findViewById(R.id.img_logo);
    }

    /**
     * Hides the checkmark.
     */
    public void hideChecked() {
        // findViewById returns null when the layout has no such view, so the checkmark is guarded.
        if (checkedIcon != null) {
            checkedIcon.setVisibility(GONE);
        }
    }

    /**
     * Shows the given logo as resource id.
     *
     * @param resource Id of resource.
     */
    public void showLogoResource(final int resource) {
        setVisibility(VISIBLE);
        logoImage.setImageResource(resource);
    }

    /**
     * Shows the given logo as drawable.
     *
     * @param drawable Drawable to show.
     */
    public void showLogo(final Drawable drawable) {
        setVisibility(VISIBLE);
        logoImage.setImageDrawable(drawable);
    }

    /**
     * Applies given tint to the logo.
     *
     * @param tintColor Tint color.
     * @param tintAlpha Image alpha.
     */
    public void applyTint(final int tintColor, final int tintAlpha) {
        // A logo must be shown first, because getDrawable() is null until an image is set.
        logoImage.getDrawable().setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        logoImage.setImageAlpha(tintAlpha);
    }

    /**
     * Clears former payment tint effects and resets the image alpha.
     */
    public void clearTint() {
        logoImage.getDrawable().clearColorFilter();
        // 255 is fully opaque, which undoes the alpha set by applyTint.
        logoImage.setImageAlpha(255);
    }

}
