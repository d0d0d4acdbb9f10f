/*
 * Holds an image in a wrap-content child and runs an endless linear animation on it, which
 * subclasses build from the stored parameters. Every size change with a non-zero size and
 * parameters set posts a rebuild: createAnimation, then applyAnimationParams, then startAnimation
 * on the image, which replaces the animation already running. The parameters therefore have to be
 * set before the view is laid out, or the animation won't start until the next size change.
 */
package de.rendavia.mticket.view.ticket;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Base of the header views that move an image. The image sits in an inner ImageView; once the
 * view has a size, the subclass builds the animation from its animation parameters (the ticket)
 * and it runs on the image endlessly.
 */
public abstract class AnimationView extends FrameLayout {

    private final ImageView imageView;

    /**
     * The animation parameters; their type depends on the subclass.
     */
    private Object ticket;

    public AnimationView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public Object getTicket() {
        return ticket;
    }

    public void setTicket(Object ticket) {
        this.ticket = ticket;
    }

    public Drawable getDrawable() {
        return imageView.getDrawable();
    }

    public void setDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    protected ImageView getImageView() {
        return imageView;
    }

    /**
     * Builds the animation for the current view size.
     */
    public abstract Animation createAnimation();

    /**
     * @return the duration of one run of the animation in milliseconds
     */
    protected abstract long getAnimationDuration();

    /**
     * Sets the duration, a linear pace and endless repetition.
     */
    protected void applyAnimationParams(Animation a) {
        a.setDuration(getAnimationDuration());
        a.setInterpolator(new LinearInterpolator());
        a.setRepeatCount(Animation.INFINITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The animation depends on the size, so it is (re)started after each size change, once
        // the layout pass is over.
        if (w > 0 && h > 0 && ticket != null) {
            // Posted rather than run at once, so the animation is built after layout, when the
            // sizes of the view and the image hold their new values.
            post(this::startAnimation);
        }
    }

    private void startAnimation() {
        Animation a = createAnimation();
        // Duration, interpolator and repeat count are applied after createAnimation, so any values
        // a subclass sets for them are overwritten.
        applyAnimationParams(a);
        imageView.startAnimation(a);
    }
}
