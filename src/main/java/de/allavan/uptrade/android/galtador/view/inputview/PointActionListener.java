/*
 * Callbacks that a point row's click listeners use to report clicks to the adapter.
 */
package de.allavan.uptrade.android.galtador.view.inputview;

import app.galtador.ui.Point;

interface PointActionListener {
    void onPointClick(final Point point);
    boolean onPointLongClick(final Point point);
}
