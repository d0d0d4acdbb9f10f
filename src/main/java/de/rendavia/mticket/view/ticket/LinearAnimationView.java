/*
 * Slides a drawable in a straight line across the root view, horizontally or vertically as the
 * AnimationTicket says. createAnimation scales the drawable to fill the view across the axis of
 * movement, then builds a TranslateAnimation from just off one edge to past the other.
 * getAnimationDuration turns the ticket's distance into a duration. applyAnimationParams sets
 * restart or reverse repeating and registers this view as the listener, so for "repeat_mirrored"
 * each repeat swaps the drawable between the original and a mirrored copy.
 */
package de.rendavia.mticket.view.ticket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import de.rendavia.mticket.common.ColorUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.ticket.AnimationTicket;

public class LinearAnimationView extends AnimationView implements Animation.AnimationListener {

	/**
	 * True while the original drawable is shown; it flips on each mirrored repeat.
	 */
	private boolean forward = true;
	private Drawable originalDrawable;
    /**
     * Both are built once, on the first mirrored repeat, and reused after that, so the bitmap copy
     * is made only once.
     */
    private Drawable mirroredDrawable;

	public LinearAnimationView(Context context) {
		super(context);
	}

	public void bindTicket(AnimationTicket animationTicket, Drawable d) {
		this.setTicket(animationTicket);
		this.setDrawable(d);

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		LogCat.v("LinearAnimationView", " onAnimationEnd");

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		if(((AnimationTicket)this.getTicket()).getRepeatMode().equals("repeat_mirrored")) {
			LogCat.v("LinearAnimationView", " onAnimationRepeat mirroring now");
			if(originalDrawable == null && mirroredDrawable == null) {
                originalDrawable = this.getDrawable();

                //Convert dr to bitmap
                Drawable dr = this.getDrawable();
                Bitmap bitmap;
                // Bitmap drawables are used as they are; other drawables, such as vectors, are
                // first rendered into a new bitmap at their intrinsic size.
                if(dr instanceof BitmapDrawable ){
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) dr;
                    bitmap = bitmapDrawable.getBitmap();
                } else {
                    // Create bitmap for vector/others
                    bitmap = Bitmap.createBitmap(dr.getIntrinsicWidth(), dr.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    dr.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    dr.draw(canvas);
                }

                //Create mirrored bitmap
                Matrix matrix = new Matrix();
                // Mirroring follows the axis of movement: horizontal motion flips left-right, and
                // any other orientation flips top-bottom.
                if (((AnimationTicket) this.getTicket()).getOrientation().equals("horizontal")) {
                    matrix.preScale(-1.0f, 1.0f);       //horizontal mirroring
                } else {
                    matrix.preScale(1.0f, -1.0f);       //vertical mirroring
                }
				Bitmap mirroredBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

                mirroredDrawable = new BitmapDrawable(getResources(), mirroredBitmap);
			}
			// The flag flips before the choice is made, so the first repeat shows the mirrored
			// copy.
			this.forward = !forward;
			if(forward) {
				this.setDrawable(originalDrawable);
			} else {
				this.setDrawable(mirroredDrawable);
			}
		}

	}

	@Override
	public void onAnimationStart(Animation animation) {
		LogCat.v("LinearAnimationView", " onAnimationStart");

	}

	@Override
	protected void applyAnimationParams(Animation a) {
		super.applyAnimationParams(a);
		LogCat.v("LinearAnimationView","applyAnimationParams");
		// Only "repeat" restarts from the beginning; any other mode, including "repeat_mirrored",
		// plays back and forth. Registering the listener is what lets onAnimationRepeat swap the
		// images.
		if(((AnimationTicket)this.getTicket()).getRepeatMode().equals("repeat")) {
			a.setRepeatMode(Animation.RESTART);
		} else {
			a.setRepeatMode(Animation.REVERSE);
		}
		a.setAnimationListener(this);
	}

	@Override
	public Animation createAnimation() {
		LogCat.v("LinearAnimationView", "createAnimation()");

		LogCat.v("LinearAnimationView", "scaleDrawable()");
		Drawable dr = this.getImageView().getDrawable();
		if(dr!=null) {
			// Keeps the aspect ratio while filling the axis across the movement. A 400x100 image
			// moving horizontally in a view 50 px high becomes 200x50; moving vertically in a view
			// 300 px wide it becomes 300x75.
			float whratio = (float) dr.getIntrinsicWidth()
					/ (float) dr.getIntrinsicHeight();
			int newWidth;
			int newHeight;
			if (((AnimationTicket) this.getTicket()).getOrientation().equals("horizontal")) {
				newHeight = this.getHeight();
				newWidth = (int) (newHeight * whratio);
			} else {
				newWidth = this.getWidth();
				newHeight = (int) (newWidth / whratio);
			}
			// Both sides must be positive, which is not the case before layout has given the view
			// a size.
			if (newWidth > 0 && newHeight > 0) {
				LogCat.v("LinearAnimationView", "scaleDrawable() new Size: "
						+ newWidth + " x " + newHeight + " Pixel (WxH)");
				// Scaling requires a BitmapDrawable, since the drawable is cast to one here.
				Bitmap b = ((BitmapDrawable) dr).getBitmap();
				Drawable d = new BitmapDrawable(this.getResources(),
						Bitmap.createScaledBitmap(b, newWidth, newHeight, true));
				this.setDrawable(d);
			}
		}

		View v = this.getRootView();
		float parentSize;
		if (((AnimationTicket) this.getTicket()).getOrientation().equals("horizontal")) {
			parentSize = v.getWidth();
		} else {
			parentSize = v.getHeight();
		}

		// start/end offset relative to the parent: the drawable's size in parent units
		Drawable d = this.getImageView().getDrawable();
		float drawableSize = 0;
		if (d != null) {
			if (((AnimationTicket) this.getTicket()).getOrientation().equals("horizontal")) {
				drawableSize = d.getIntrinsicWidth();
			} else {
				drawableSize = d.getIntrinsicHeight();
			}
		}
		// The drawable's size as a negative fraction of the root size, so it starts fully outside
		// the edge. For example, a 200 px drawable in a 1000 px root gives -0.2; the same value
		// serves as the start offset on the vertical axis.
		float fromXDelta = -(drawableSize / parentSize);

		Animation a;
		if (((AnimationTicket) this.getTicket()).getOrientation().equals("horizontal")) {

			// From the end reverses the path: it starts at 1, past the far edge, and ends at the
			// negative offset.
			if (((AnimationTicket) this.getTicket()).isFromEnd()) {
				a = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
						1, TranslateAnimation.RELATIVE_TO_PARENT, fromXDelta,
						TranslateAnimation.RELATIVE_TO_PARENT, 0,
						TranslateAnimation.RELATIVE_TO_PARENT, 0);
			} else {
				a = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
						fromXDelta, TranslateAnimation.RELATIVE_TO_PARENT,
						1, TranslateAnimation.RELATIVE_TO_PARENT, 0,
						TranslateAnimation.RELATIVE_TO_PARENT, 0);
			}
		} else {
			if (((AnimationTicket) this.getTicket()).isFromEnd()) {
				a = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
						0, TranslateAnimation.RELATIVE_TO_PARENT, 0,
						TranslateAnimation.RELATIVE_TO_PARENT, 1,
						TranslateAnimation.RELATIVE_TO_PARENT, fromXDelta);
			} else {
				a = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
						0, TranslateAnimation.RELATIVE_TO_PARENT, 0,
						TranslateAnimation.RELATIVE_TO_PARENT, fromXDelta,
						TranslateAnimation.RELATIVE_TO_PARENT, 1);
			}
		}
		return a;
	}


	@Override
	protected long getAnimationDuration() {
		View v = this.getRootView();
		float maxDistance = ((AnimationTicket) this.getTicket()).getOrientation().equals("horizontal") ? v.getWidth() : v.getHeight();
		float distance = ColorUtils.dpToPx(((AnimationTicket) this.getTicket()).getDistanceDp(),this.getContext());
		LogCat.v("LinearAnimationView", "getAnimationDuration() distance: "
				+ maxDistance + " Pixel   => dip: "
				);
		// The ticket distance acts as pixels per second: a 1080 px root with 540 px gives 2
		// seconds, which is 2000 ms after the cast to int.
		float dif = maxDistance / distance;
		LogCat.v("LinearAnimationView", "getAnimationDuration() dif: "
				+ dif);
		int c = (int) (dif*1000);
		LogCat.v("LinearAnimationView", "getAnimationDuration() calculated Duration: " + c);
		return c;
	}

}
