/*
 * Connects the home-screen widget to its updater: both the library start and the system's update
 * broadcast hand off to ProductsWidgetUpdateService, which finds the placed widgets through
 * getWidgetIds.
 */
package de.rendavia.mticket.services.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

/**
 * The product widget: shows the top-seller products of the stored catalog on the home screen.
 * Its content is filled by {@link ProductsWidgetUpdateService}.
 */
public class BaseAppWidgetProvider extends AppWidgetProvider {

    /**
     * Brings the placed widgets up to date with the stored products when the library starts.
     */
    public static void init(Context context) {
        ProductsWidgetUpdateService.start(context);
    }

    /**
     * @return the ids of all placed product widgets; empty when there is none
     */
    static int[] getWidgetIds(Context context) {
        // Only widgets of this provider class are counted, so the array's length tells whether any
        // product widget is placed.
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BaseAppWidgetProvider.class));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The ids passed in are not used; the update service reads all placed ids itself.
        ProductsWidgetUpdateService.start(context);
    }
}
