/*
 * Supplies the route option an input starts from.
 */
package app.galtador.ui;

/**
 * Gives the point an input starts with.
 */
public interface PointSource {
    RouteOption getPoint();
}
