/*
 * Places an oversized image in a frame and shifts it against the device's tilt, read from the
 * accelerometer. Listening starts on attach and stops on detach, and refresh re-centres the image
 * and registers again. The listening flag keeps registration and unregistration paired, so neither
 * runs twice.
 */
package de.rendavia.mticket.view.ticket;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.rendavia.mticket.view.Refreshable;

/**
 * Shows an image that shifts with the tilt of the device, read from the accelerometer while the
 * view is attached.
 */
public class AcceleratorView extends FrameLayout implements Refreshable, SensorEventListener {

    /**
     * The image is drawn this much larger than the view, so that shifting it by up to half the
     * excess never shows an empty edge.
     */
    private static final float IMAGE_SCALE = 1.5f;

    private final ImageView imageView;

    private final SensorManager sensorManager;

    /**
     * True only while registerListener has succeeded; stopListening unregisters only then.
     */
    private boolean listening = false;

    public AcceleratorView(Context context, Drawable drawable) {
        super(context);
        imageView = new ImageView(context);
        imageView.setImageDrawable(drawable);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Scaling is about the view's centre, so the excess hangs over each side equally: with
        // IMAGE_SCALE 1.5 that is a quarter of the width on each side.
        imageView.setScaleX(IMAGE_SCALE);
        imageView.setScaleY(IMAGE_SCALE);
        addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // May be null; startListening then does nothing and the image stays centred.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startListening();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopListening();
        super.onDetachedFromWindow();
    }

    /**
     * Centres the image and registers the sensor listener anew while attached.
     */
    @Override
    public void refresh() {
        stopListening();
        imageView.setTranslationX(0f);
        imageView.setTranslationY(0f);
        if (isAttachedToWindow()) {
            startListening();
        }
    }

    private void startListening() {
        // Returns when already registered, so a second attach or a refresh doesn't register twice.
        if (listening || sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer the image stays centred.
        if (accelerometer != null) {
            // registerListener reports whether it succeeded; on false the flag stays false and
            // stopListening skips unregistering.
            listening = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void stopListening() {
        if (listening) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Gravity along x and y, as a share of full gravity (-1 to 1), moves the image by up to
        // half of the excess size in the opposite direction.
        float shareX = Math.max(-1f, Math.min(1f, event.values[0] / SensorManager.GRAVITY_EARTH));
        float shareY = Math.max(-1f, Math.min(1f, event.values[1] / SensorManager.GRAVITY_EARTH));
        // Example: width 400 px gives maxShiftX = 400 * 0.5 / 2 = 100. An x reading of 4.9 m/s² is
        // a share of about 0.5, so the image moves about 50 px to the left.
        float maxShiftX = getWidth() * (IMAGE_SCALE - 1f) / 2f;
        float maxShiftY = getHeight() * (IMAGE_SCALE - 1f) / 2f;
        imageView.setTranslationX(-shareX * maxShiftX);
        // Unlike x, the y share is not negated, so the image moves with the y reading.
        imageView.setTranslationY(shareY * maxShiftY);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // the accuracy doesn't change the shift
    }
}
