/*
 * A button that tints its background from an optional themeColor layout attribute below API 21. On
 * any API level it turns off all caps when the active backend disables it, and all three
 * constructors run this same setup.
 */
package de.rendavia.mticket.view.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import de.rendavia.mticket.backend.BackendRegistry;

import app.galtador.ui.R;

public class ThemeButton extends AppCompatButton {

    public ThemeButton(final Context context) {
        super(context);
        applyThemeColor(null);
    }

    public ThemeButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyThemeColor(attrs);
    }

    public ThemeButton(final Context context,
                       final AttributeSet attrs,
                       final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyThemeColor(attrs);
    }

    private void applyThemeColor(final AttributeSet attrs) {
        // Returns at once in layout editor previews, so neither the tinting nor the backend lookup
        // runs there.
        if (isInEditMode()) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ThemeButton);
            // A value of 1 is the default that marks the attribute as absent. A colour that is set
            // is multiplied into the existing background, or becomes the background colour when
            // there is none.
            int color = typedArray.getColor(R.styleable.ThemeButton_themeColor, 1);
            if (color != 1) {
                Drawable background = getBackground();
                if (background != null) {
                    background.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                } else {
                    setBackgroundColor(color);
                }
            }
            // The TypedArray is recycled whether or not a colour was set.
            typedArray.recycle();
        }
        if (BackendRegistry.getActiveBackend().isAllCapsDisabled()) {
            setAllCaps(false);
        }
    }
}
