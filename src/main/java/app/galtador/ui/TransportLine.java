/*
 * Holds a line's name, its direction and a numeric kind that selects its icon.
 */
package app.galtador.ui;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

/**
 * A line a part of a connection rides on: its name ("Tram 1"), the direction it runs to and its
 * kind (0 train, 1 tram, 2 bus).
 */
public final class TransportLine {

    private String name;
    private RouteOption direction;
    private int product;

    public String getName() {
        return name;
    }

    public RouteOption getDirection() {
        return direction;
    }

    /**
     * The placeholder icon of the line's kind.
     */
    public int getIconResource() {
        // Kinds 0 and 1 give the train and tram icons; every other value, including an unknown
        // one, gets the bus icon.
        switch (product) {
            case 0:
                return R.drawable.ic_line_train;
            case 1:
                return R.drawable.ic_line_tram;
            default:
                return R.drawable.ic_line_bus;
        }
    }
}
