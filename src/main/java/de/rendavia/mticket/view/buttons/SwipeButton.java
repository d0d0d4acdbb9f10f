/*
 * A slide-to-confirm control whose thumb is stretched by the finger or by a value animator.
 * Releasing the thumb past 80 percent of the button's width completes the swipe and notifies the
 * listener; a shorter release shrinks it back to 64 dp. Tapping the text plays a short full-swipe
 * animation that collapses on release. animateSwipe stores the target state in swiped and
 * fullSwipe, and the listeners call updateThumbWidth on each frame and clear animator when the
 * animation stops.
 */
package de.rendavia.mticket.view.buttons;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.view.container.QuickCheckOutContainer;

import app.galtador.ui.R;

public class SwipeButton extends RelativeLayout implements View.OnTouchListener {

    private LinearLayout thumb;
    private TextView sliderText;
    /**
     * Pixels per dp. Every size below is written in dp and multiplied by this.
     */
    private float density = getResources().getDisplayMetrics().density;

    private SwipeListener swipeListener = null;

    /**
     * Package-private so AnimationResetListener can clear it. A non-null value means an animation
     * was started and has not yet ended or been cancelled.
     */
    ValueAnimator animator = null;
    private boolean swiped = false;
    private boolean fullSwipe = false;

    public SwipeButton(final Context context) {
        super(context);
        initViews();
    }

    public SwipeButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SwipeButton(final Context context,
                       final AttributeSet attrs,
                       final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout into this view and makes this view the touch listener for both the thumb
     * and the text. All caps is turned off on API 14 and up when the active backend disables it,
     * and otherwise only on API 21 to 25.
     */
    private void initViews() {
        View view = inflate(getContext(), R.layout.tickeos_swipe_button, this);
        thumb = view.findViewById(R.id.thumb);
        sliderText = view.findViewById(R.id.sliderText);
        thumb.setOnTouchListener(this);
        sliderText.setOnTouchListener(this);
        if (BackendRegistry.getActiveBackend().isAllCapsDisabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                sliderText.setAllCaps(false);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            sliderText.setAllCaps(false);
        }
    }

    public void reset() {
        collapse();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.thumb) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        thumb.setElevation(6.0f * density);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        thumb.setElevation(2.0f * density);
                    }
                    // A release past 80 percent completes the swipe, so with a 500 px button a 401
                    // px thumb completes and a 400 px thumb collapses. A listener that has been
                    // set must be a QuickCheckOutContainer or the cast throws.
                    if (thumb.getWidth() > getWidth() * 0.8f) {
                        animateSwipe(true, false);
                        if (swipeListener != null) {
                            ((QuickCheckOutContainer) swipeListener).notifySwipeAction();
                        }
                    } else {
                        collapse();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    ViewGroup.LayoutParams params = thumb.getLayoutParams();
                    int defaultWidth = Math.round(64f * density);
                    // Width is 64 dp plus the touch's raw screen x, so at density 2 a finger at x
                    // 300 gives 128 + 300 = 428 px.
                    int newWidth = defaultWidth + Math.round(event.getRawX());
                    params.width = newWidth;
                    thumb.setLayoutParams(params);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        thumb.setElevation(2.0f * density);
                    }
                    collapse();
                    break;
            }
        } else if (view.getId() == R.id.sliderText) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                animateSwipe(true, true);
                // Returning true on the down event makes this view receive the rest of the
                // gesture, including the up event that collapses it.
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                collapse();
            }
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        collapse();
        super.setEnabled(enabled);
    }

    private void collapse() {
        animateSwipe(false, false);
    }


    private void animateSwipe(boolean swipe, boolean swipeFull) {
        // Ignores a request for the direction already animating. Once the reset listener has
        // cleared animator, the same direction can start again.
        if (swipe == swiped && animator != null) return;
        fullSwipe = swipeFull;
        swiped = swipe;
        float fullWidth = getWidth() - thumb.getWidth();
        // The old animator is cancelled before the new one is assigned, because its reset listener
        // sets animator to null and would otherwise wipe the new reference.
        if (animator != null) {
            animator.cancel();
        }

        DecelerateInterpolator interpolator = new DecelerateInterpolator(2.6f);
        // Only the partial swipe uses the animated value, which runs from the current thumb width
        // to the full button width. For a full swipe, updateThumbWidth uses a fixed 96 dp width,
        // and for a collapse it shrinks the thumb step by step.
        if (swipe) {
            if (swipeFull) {
                animator = ValueAnimator.ofFloat(0f, Math.round(64f * density * 1.5f));
            } else {
                animator = ValueAnimator.ofFloat(thumb.getWidth(), thumb.getWidth() + fullWidth);
            }
        } else {
            animator = ValueAnimator.ofFloat(Math.round(thumb.getWidth() * density), 0f);
        }
        animator.setDuration(500);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new AnimationUpdateListener(this));

        animator.addListener(new AnimationResetListener(this));

        animator.start();
    }

    static void updateThumbWidth(SwipeButton swipeButton, ValueAnimator animation){
        ViewGroup.LayoutParams params = swipeButton.thumb.getLayoutParams();
        if (swipeButton.swiped) {
            if (swipeButton.fullSwipe) {
                params.width = Math.round(64f * swipeButton.density * 1.5f);
            } else {
                params.width = Math.round((float) animation.getAnimatedValue());
            }
        } else {
            if (params.width > Math.round(64f * swipeButton.density)) {
                // A collapse shrinks the thumb by 10 dp per frame until it is at most 64 dp, then
                // snaps to 64 dp. At density 2, 150 px becomes 130, then 110, then 128.
                params.width -= Math.round(10f * swipeButton.density);
            } else {
                params.width = Math.round(64f * swipeButton.density);
            }
        }
        swipeButton.thumb.setLayoutParams(params);
    }

    public void setSliderText(final SpannableStringBuilder sliderText) {
        this.sliderText.setText(sliderText);
    }

    public void setSliderTextColor(final int textColor) {
        sliderText.setTextColor(textColor);
    }

    public void setSliderIcon(final Drawable drawable) {
        if (drawable != null) {
            // A null drawable changes nothing. Otherwise the text gets 90 dp of left padding and
            // 10 dp of right padding, and the drawable goes at its end using the bounds it already
            // has.
            sliderText.setPadding(Math.round(90f * density),
                    0,
                    Math.round(10f * density),
                    0);
            sliderText.setCompoundDrawables(null, null, drawable, null);
        }
    }

    public void setSwipeListener(final SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * Declares no methods; onTouch reaches the listener by casting it to QuickCheckOutContainer.
     */
    public interface SwipeListener {
    }
}
