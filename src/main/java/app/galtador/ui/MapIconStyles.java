/*
 * Maps a map layer number to a background drawable resource and two numeric settings, and hands
 * all three to an IconSink.
 */
package app.galtador.ui;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

public final class MapIconStyles {

    /**
     * Only layers 0, 1 and 2 are handled, and any other value throws
     * UnsupportedOperationException; layer 2 passes 0.12 and 1 where the other two pass 0.08 and
     * 0.
     */
    public static void applyStyle(IconSink iconSink, int layer) {
        switch (layer) {
            case 0:
                iconSink.setBackground(R.drawable.map_icon_background, 0.08f, 0);
                break;
            case 1:
                iconSink.setBackground(R.drawable.map_icon_background_bordered, 0.08f, 0);
                break;
            case 2:
                iconSink.setBackground(R.drawable.map_icon_background_sign_nine, 0.12f, 1);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
