/*
 * Fills the view with the image and spins it a full turn around its centre, clockwise or not as
 * the parameters say. bindTicket must come before layout, because createAnimation and
 * getAnimationDuration cast the stored ticket to the circular parameters.
 */
package de.rendavia.mticket.view.ticket;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsCircular;

/**
 * Turns the ticket drawable around its centre, one full turn per round duration.
 */
public class CircularAnimationView extends AnimationView {

    public CircularAnimationView(Context context) {
        super(context);
        // The image fills the view, centred, so that it turns in place.
        getImageView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void bindTicket(TicketHeaderAnimationParamsCircular params, Drawable d) {
        this.setTicket(params);
        this.setDrawable(d);
    }

    @Override
    public Animation createAnimation() {
        // A positive angle turns clockwise on Android; -360 turns the other way.
        float toDegrees = ((TicketHeaderAnimationParamsCircular) this.getTicket()).isClockwise() ? 360f : -360f;
        return new RotateAnimation(0f, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
    }

    @Override
    protected long getAnimationDuration() {
        // The round duration is in seconds, so 2.5 becomes 2500 ms; fractions of a millisecond are
        // cut off.
        return (long) (((TicketHeaderAnimationParamsCircular) this.getTicket()).getRoundDuration() * 1000f);
    }
}
