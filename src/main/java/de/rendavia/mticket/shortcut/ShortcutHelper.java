/*
 * Maintains the app's launcher shortcuts, one for starting a purchase and one for showing tickets.
 * init keeps a weak reference to the application context and, unless updates are turned off,
 * starts a background load of unexpired tickets. That load passes its result to
 * updateTicketShortcuts. updateTicketShortcuts reads the shared context reference and clears it
 * when done, so init must run again before each ticket refresh. Both shortcuts are published only
 * on Android 7.1 or later and only when the active backend enables shortcuts.
 */
package de.rendavia.mticket.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.buyticket.dashboard.LoadUnexpiredTicketsTask;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.ticket.TickeosTicketActivity;

import app.galtador.ui.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class ShortcutHelper
{
    /**
     * Read only by init; when false, init stores the context but loads no tickets.
     */
    private static boolean updateEnabled = true;

    /**
     * Checked on each publishProductShortcut call, so turning it off stops later publishing but
     * leaves an already added product shortcut in place.
     */
    private static boolean productShortcutEnabled = true;

    /**
     * Holds the most recent ticket load so that a new refresh can cancel it before starting
     * another.
     */
    private static AsyncTask<?, ?, ?> task;

    /**
     * Weak so that the static field does not keep the application context alive; it is cleared at
     * the end of updateTicketShortcuts.
     */
    private static WeakReference<Context> contextRef;

    public static void setUpdateEnabled(boolean updateEnabled)
    {
        ShortcutHelper.updateEnabled = updateEnabled;
    }

    public static void setProductShortcutEnabled(boolean productShortcutEnabled)
    {
        ShortcutHelper.productShortcutEnabled = productShortcutEnabled;
    }

    public static void init(Context context)
    {
        contextRef = new WeakReference<>(context != null ? context.getApplicationContext() : null);

        if (updateEnabled)
        {
            refresh();
        }
    }

    private static void refresh()
    {
        if (task != null)
        {
            // cancel(true) asks the earlier load to stop, interrupting it if it is running, before
            // a newer load starts.
            task.cancel(true);
        }
        if (contextRef.get() != null)
        {
            task = new LoadUnexpiredTicketsTask(ShortcutHelper::updateTicketShortcuts, contextRef.get().getApplicationContext()).execute();
        }
    }

    public static void publishProductShortcut(Context context)
    {
        if (isSupported() && productShortcutEnabled)
        {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            // The shortcut is removed by id and then added again, so its label, intent and icon
            // are rebuilt from current resources.
            shortcutManager.removeDynamicShortcuts(Collections.singletonList("productShortcut"));

            // ShortcutInfo rejects an intent without an action, which is why an action string is
            // set here and on both ticket intents.
            Intent i = new Intent("PRODUCT_LIST", null, context, TickeosActivity.class);

            ShortcutInfo productShortcut = new ShortcutInfo.Builder(context, "productShortcut")
                    .setShortLabel(context.getResources().getString(R.string.button_buy_start))
                    .setIntent(i)
                    .setIcon(Icon.createWithResource(context, R.drawable.tickeos_icon_buy))
                    .build();
            shortcutManager.addDynamicShortcuts(Collections.singletonList(productShortcut));
        }
    }

    public static void removeTicketShortcut(Context context)
    {
        if (ShortcutHelper.isSupported())
        {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            shortcutManager.removeDynamicShortcuts(Collections.singletonList("ticketShortcut"));
        }
    }

    private static boolean isSupported()
    {
        // N_MR1 is API level 25, the first level with ShortcutManager; the backend flag can still
        // turn shortcuts off on newer devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && BackendRegistry.getActiveBackend().isShortcutsEnabled();
    }

    public static void updateTicketShortcuts(List<BaseTicketMeta> tickets)
    {
        if (isSupported())
        {
            ShortcutManager shortcutManager = contextRef.get().getSystemService(ShortcutManager.class);

            // Remove ticket shortcut
            shortcutManager.removeDynamicShortcuts(Collections.singletonList("ticketShortcut"));

            Intent i = null;
            // One ticket links straight to that ticket, several link to the ticket list, and none
            // leaves no ticket shortcut.
            if (tickets.size() == 1)
            {
                i = new Intent(contextRef.get(), TickeosTicketActivity.class);
                // The launcher starts this intent from outside the app's tasks, so it must begin a
                // new task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("ticket", tickets.get(0).getPurchaseId());
                // Putting the purchase id in the action makes it differ per ticket, for example
                // purchase 42 gives "MYTICKET:42".
                i.setAction("MYTICKET:" + tickets.get(0).getPurchaseId());
            }
            else if (tickets.size() > 1)
            {
                i = new Intent("TICKETLIST", null, contextRef.get(), TickeosActivity.class);
            }
            else
            {
                // No tickets: remove ticket shortcut
                removeTicketShortcut(contextRef.get());
            }

            if (i != null)
            {
                ShortcutInfo ticketShortcut = new ShortcutInfo.Builder(contextRef.get(), "ticketShortcut")
                        .setShortLabel(contextRef.get().getResources().getString(R.string.tickeos_btn_show_ticket))
                        .setIntent(i)
                        .setIcon(Icon.createWithResource(contextRef.get(), R.drawable.tickeos_icon_purchases))
                        .build();
                shortcutManager.addDynamicShortcuts(Collections.singletonList(ticketShortcut));
            }
        }

        // After this, contextRef.get() returns null until init stores a context again.
        contextRef.clear();
    }
}
