/*
 * Abstract SettingItem that adds only a protected constructor passing the context to SettingItem.
 */
package app.galtador.ui;

import android.content.Context;

/**
 * The settings row of the ticket shop: it locates the shop's own settings screen and opens it.
 */
public abstract class Locator extends SettingItem {

    protected Locator(Context context) {
        super(context);
    }
}
