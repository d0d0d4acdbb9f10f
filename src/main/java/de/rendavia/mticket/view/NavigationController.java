/*
 * Holds the views of a TickeosActivity's toolbar, bottom bar and drawer, found once by id in the
 * constructor, plus three flags for navigation, drawer indicator and toolbar actions. Most setters
 * change the views directly. The drawer indicator is applied only in refresh, and menu items only
 * through invalidateOptionsMenu, so the order is reset, then the screen's setters, then refresh.
 * The activity's layout must contain every looked-up id and drawerLayout must be non-null, since
 * none of them is checked for null.
 */
package de.rendavia.mticket.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.galtador.ui.R;

/**
 * The navigation parts of a TickeosActivity that its screens set up: the toolbar (title,
 * subtitle, action button on the right, busy indicator, navigation icon and menu items) and the
 * button bar at the bottom (primary button and journey planner). Each screen calls {@link #reset}
 * and then sets what it needs; {@link #refresh} applies navigation icon and menu.
 */
public class NavigationController {

    private final AppCompatActivity activity;
    private final DrawerLayout drawerLayout;
    private final ActionBarDrawerToggle drawerToggle;
    private final Toolbar toolbar;
    /**
     * Read once here, so hideTabs can restore the layout's shadow after showTabs set it to zero.
     */
    private final float toolbarElevation;
    private final Button actionButton;
    private final View busyIndicator;
    private final View buttonBar;
    private final Button primaryButton;
    private final TextView primaryButtonSubtitle;
    private final View plannerButton;
    private final View plannerIcon;

    /**
     * Only reported through isNavigationEnabled; the drawer lock itself is set directly in
     * setNavigationEnabled.
     */
    private boolean navigationEnabled = true;
    /**
     * Applied to the drawer toggle only when refresh runs.
     */
    private boolean menuEnabled = false;
    /**
     * Reported through areToolbarActionsVisible to whatever builds the options menu.
     */
    private boolean toolbarActionsVisible = true;

    /**
     * @param drawerToggle toggle of the host's navigation drawer, null without one
     */
    public NavigationController(AppCompatActivity activity, DrawerLayout drawerLayout, ActionBarDrawerToggle drawerToggle) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.drawerToggle = drawerToggle;
        toolbar = activity.findViewById(R.id.tickeos_toolbar);
        toolbarElevation = ViewCompat.getElevation(toolbar);
        actionButton = activity.findViewById(R.id.tickeos_navigation_button);
        busyIndicator = activity.findViewById(R.id.tickeos_toolbar_busy);
        buttonBar = activity.findViewById(R.id.tickeos_button_bar);
        primaryButton = activity.findViewById(R.id.tickeos_primary_button);
        primaryButtonSubtitle = activity.findViewById(R.id.tickeos_primary_button_subtitle);
        plannerButton = activity.findViewById(R.id.tickeos_planner_button);
        plannerIcon = activity.findViewById(R.id.tickeos_planner_icon);
    }

    /**
     * Back to the plain state: no title, subtitle, action button or busy indicator, navigation
     * enabled, back arrow instead of the drawer, menu items visible, no button bar.
     */
    public void reset() {
        toolbar.setTitle(null);
        toolbar.setSubtitle(null);
        removeActionButton();
        // The action button is also re-enabled, so a screen that disabled it does not pass a
        // disabled button on to the next one.
        setActionEnabled(true);
        setBusy(false);
        setNavigationEnabled(true);
        // Only the flag is reset here; the back arrow appears once refresh applies it.
        menuEnabled = false;
        showToolbarActions();
        hideButtonBar();
        // The bar's inner buttons are hidden one by one, so a screen that shows the bar again
        // starts without the previous screen's buttons.
        primaryButton.setVisibility(View.GONE);
        primaryButtonSubtitle.setVisibility(View.GONE);
        plannerButton.setVisibility(View.GONE);
        plannerIcon.setVisibility(View.GONE);
        hideTabs();
    }

    /**
     * Applies navigation icon and menu items.
     */
    public void refresh() {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // The home button is always enabled; whether it shows the drawer indicator or the up
            // arrow depends on menuEnabled through the toggle.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Without a drawer toggle, the up arrow stays and nothing else changes.
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(menuEnabled);
            // syncState redraws the indicator to match the drawer's current open or closed state.
            drawerToggle.syncState();
        }
        activity.invalidateOptionsMenu();
    }

    public void setTitle(@StringRes int title) {
        toolbar.setTitle(title);
    }

    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    /**
     * @param subtitle line below the title; empty or null for none
     */
    public void setSubtitle(CharSequence subtitle) {
        // An empty string is treated like null, so no empty subtitle line is shown.
        toolbar.setSubtitle(subtitle == null || subtitle.length() == 0 ? null : subtitle);
    }

    /**
     * Shows the action button on the right of the toolbar.
     */
    public void setActionButton(CharSequence title, View.OnClickListener listener) {
        actionButton.setText(title);
        actionButton.setOnClickListener(listener);
        actionButton.setVisibility(View.VISIBLE);
    }

    public void removeActionButton() {
        // The listener is cleared too, so the hidden button keeps no reference to the previous
        // screen's handler.
        actionButton.setOnClickListener(null);
        actionButton.setVisibility(View.GONE);
    }

    public void setActionEnabled(boolean enabled) {
        actionButton.setEnabled(enabled);
    }

    public void setBusy(boolean busy) {
        busyIndicator.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    /**
     * Enables or disables the navigation icon and the drawer (for example while loading).
     */
    public void setNavigationEnabled(boolean enabled) {
        navigationEnabled = enabled;
        // The drawer can be opened only when navigation is enabled and a toggle exists; otherwise
        // it is locked closed. Example: a host without a drawer toggle always gets
        // LOCK_MODE_LOCKED_CLOSED.
        drawerLayout.setDrawerLockMode(enabled && drawerToggle != null
                ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public boolean isNavigationEnabled() {
        return navigationEnabled;
    }

    /**
     * Shows the drawer indicator instead of the back arrow, if the host app gave a drawer.
     */
    public void setMenuEnabled() {
        menuEnabled = true;
    }

    /**
     * Updates the menu items, which depend on the login.
     */
    public void setLoggedIn(boolean loggedIn) {
        activity.invalidateOptionsMenu();
    }

    /**
     * The screen shows its own tab strip right below the toolbar: the toolbar drops its shadow.
     */
    public void showTabs() {
        ViewCompat.setElevation(toolbar, 0f);
    }

    public void hideTabs() {
        ViewCompat.setElevation(toolbar, toolbarElevation);
    }

    public void showToolbarActions() {
        toolbarActionsVisible = true;
        // invalidateOptionsMenu makes the activity prepare its options menu again, which is when
        // the new flag can take effect.
        activity.invalidateOptionsMenu();
    }

    public void hideToolbarActions() {
        toolbarActionsVisible = false;
        activity.invalidateOptionsMenu();
    }

    public boolean areToolbarActionsVisible() {
        return toolbarActionsVisible;
    }

    public void showButtonBar() {
        buttonBar.setVisibility(View.VISIBLE);
    }

    public void hideButtonBar() {
        buttonBar.setVisibility(View.GONE);
    }

    public void setPrimaryButton(CharSequence title, View.OnClickListener listener) {
        // Setting the title and listener also makes the button visible, but the bar itself stays
        // hidden until showButtonBar is called.
        primaryButton.setText(title);
        primaryButton.setOnClickListener(listener);
        primaryButton.setVisibility(View.VISIBLE);
    }

    public void setPrimaryButtonSubtitle(CharSequence subtitle) {
        primaryButtonSubtitle.setText(subtitle);
        primaryButtonSubtitle.setVisibility(View.VISIBLE);
    }

    public void setPrimaryButtonEnabled(boolean enabled) {
        primaryButton.setEnabled(enabled);
    }

    public void setPlannerButtonClickListener(View.OnClickListener listener) {
        // Button and icon share one listener, while their visibility is set separately.
        plannerButton.setOnClickListener(listener);
        plannerIcon.setOnClickListener(listener);
    }

    public void setPlannerButtonVisibility(int visibility) {
        plannerButton.setVisibility(visibility);
    }

    public void setPlannerIconVisibility(int visibility) {
        plannerIcon.setVisibility(visibility);
    }
}
