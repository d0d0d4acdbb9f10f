/*
 * Clears the SwipeButton's animator reference when an animation ends or is cancelled. After that,
 * animateSwipe's guard against restarting the same direction no longer applies.
 */
package de.rendavia.mticket.view.buttons;

import android.animation.Animator;

class AnimationResetListener implements Animator.AnimatorListener {

    final SwipeButton swipeButton;

    AnimationResetListener(SwipeButton swipeButton) {
        this.swipeButton = swipeButton;
    }

    @Override
    public void onAnimationStart(final Animator animation) { }

    @Override
    public void onAnimationEnd(final Animator animation) {
        swipeButton.animator = null;
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
        swipeButton.animator = null;
    }

    @Override
    public void onAnimationRepeat(final Animator animation) { }
}
