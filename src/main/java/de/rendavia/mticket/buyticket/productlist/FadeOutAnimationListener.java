/*
 * Hides the product list's headline, category image and products panel as soon as a fade-out
 * animation starts, and removes that animation from all three views once it ends.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.view.View;
import android.view.animation.Animation;

class FadeOutAnimationListener implements Animation.AnimationListener {

    final ProductListFragment fragment;

    FadeOutAnimationListener(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        fragment.headlineText.setVisibility(View.GONE);
        fragment.categoryImage.setVisibility(View.GONE);
        fragment.productsPanel.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // One Animation object is started on all three views, so it is cleared from each of them
        // here.
        fragment.categoryImage.clearAnimation();
        fragment.productsPanel.clearAnimation();
        fragment.headlineText.clearAnimation();
    }
}
