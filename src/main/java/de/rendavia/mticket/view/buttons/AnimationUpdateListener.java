/*
 * Forwards every animation frame to SwipeButton.updateThumbWidth, which resizes the thumb from the
 * button's swipe state.
 */
package de.rendavia.mticket.view.buttons;

import android.animation.ValueAnimator;

class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final SwipeButton swipeButton;

    AnimationUpdateListener(SwipeButton swipeButton) {
        this.swipeButton = swipeButton;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        SwipeButton.updateThumbWidth(swipeButton, animation);
    }
}
