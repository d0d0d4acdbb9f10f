/*
 * Callback through which a chosen route option reaches its receiver.
 */
package app.galtador.ui;

/**
 * Receives a point the user chose.
 */
public interface PointCallback {
    void onPoint(RouteOption point);
}
