/*
 * Delayed task that puts the loading image on screen above its siblings; it is skipped when
 * onReady has already removed the image and cleared startImage.
 */
package de.allavan.uptrade.android.galtador.activity.tabs;

import android.view.View;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

final class ShowLoadingTask implements Runnable
{
	private MainTabActivity activity;

    ShowLoadingTask(MainTabActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (activity.startImage != null) {
            activity.startImage.setVisibility(View.VISIBLE);
            activity.startImage.setImageResource(R.drawable.loading);
            activity.startImage.bringToFront();
            activity.startImage.requestLayout();
        }
    }
}
