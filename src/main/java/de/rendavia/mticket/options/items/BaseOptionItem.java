package de.rendavia.mticket.options.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.LocaleHelper;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.session.MobileShopAuthType;

import app.galtador.ui.R;

import java.util.Objects;

/**
 * Base of one entry in the options list. The fields without transient make up equality. Context
 * and fragment must be set before the item is shown or clicked.
 */
public abstract class BaseOptionItem {

    /**
     * Return values of getCheckboxState().
     */
    public static final int CHECK_NONE = 0;
    public static final int CHECK_UNCHECKED = 1;
    public static final int CHECK_CHECKED = 2;

    protected String type;
    protected String text;
    protected String info;
    protected String icon;

    protected String requiredBackend;

    /**
     * Runtime state, left out of equals() and hashCode().
     */
    private transient Context mContext;
    private transient BaseOptionFragment mFragment;
    private transient CharSequence mResolvedText;
    private transient CharSequence mResolvedInfo;


    /**
     * Per default this method does nothing, but can
     * be implemented for updating the Option
     */
    public void update() {

    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() rather than instanceof, so items of two subclasses are never equal, even with
        // identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        BaseOptionItem that = (BaseOptionItem) o;
        // Must compare the same five fields that hashCode() hashes.
        return Objects.equals(type, that.type) &&
                Objects.equals(text, that.text) &&
                Objects.equals(info, that.info) &&
                Objects.equals(icon, that.icon) &&
                Objects.equals(requiredBackend, that.requiredBackend);
    }


    public Context getContext() {
        return mContext;
    }


    /**
     * Returns the icon-name of the item.
     * @return the icon-name.
     */
    public String getIcon() {
        return icon;
    }


    public Drawable getIconDrawable() {
        // Needs setContext() first. Without it this throws a NullPointerException.
        Context context = mContext;
        String iconName = icon;
        // Takes the package from a known resource, so the name lookup searches the package that
        // holds the app's resources.
        String resourcePackageName = context.getResources().getResourcePackageName(R.raw.info_options);
        int identifier = context.getResources().getIdentifier(iconName, "drawable", resourcePackageName);
        // getIdentifier() returns 0 when no drawable has that name. Callers then get null and must
        // handle it.
        if (identifier == 0) {
            LogCat.e("EosViewUtils", "getDrawableByName(): No drawable found with the name \"" + iconName + "\"");
            return null;
        }
        return context.getResources().getDrawable(identifier);
    }


    /**
     * Returns the description (info string) for the item
     * @return the resolved info if available, the raw info otherwise
     */
    public CharSequence getInfo() {
        // Until resolveTextAndInfo() runs, this returns the raw info string.
        return mResolvedInfo != null ? mResolvedInfo : info;
    }


    public BaseOptionFragment getOptionFragment() {
        return mFragment;
    }


    public String getRequiredBackend() {
        return requiredBackend;
    }


    public CharSequence getText() {
        return mResolvedText != null ? mResolvedText : text;
    }


    public String getType() {
        return type;
    }


    /**
     * Return the checkbox state for the option item, based on this option items
     * semantic.
     * @return The checkbox state:
     *
     * `CHECK_NONE`, which means this item must not have a checkbox.
     * `CHECK_NONE` is the default state!
     *
     * `CHECK_UNCHECKED`, which means this item must have an unchecked checkbox.
     *
     * `CHECK_CHECKED`, which means this item must have a checked checkbox.
     */
    public int getCheckboxState() {
        return CHECK_NONE;
    }


    public boolean hasIcon() {
        // An empty icon name counts as no icon, the same as null.
        return this.icon != null && this.icon.length() > 0;
    }


    @Override
    public int hashCode() {
        return Objects.hash(type, text, info, icon, requiredBackend);
    }


    /**
     * Tells whether the given backend supports this item.
     *
     * @param backend The Backend to check for isRequiredLicenceActive
     * @return true if the item is supported, false otherwise
     */
    public abstract boolean isRequiredLicenceActive(Backend backend);

    public boolean isVisible(MobileShopAuthType type) {
        return true;
    }


    /**
     * Implement in sub class to define what happens when option clicked.
     *
     * @param optionsFragment the options fragment
     */
    public abstract void onAction(BaseOptionFragment optionsFragment);


    /**
     * Resolve the Text and Info of the OptionItem
     * @param res The resources object to resolve them with
     */
    public void resolveTextAndInfo(Resources res) {
        // Runs on every call, so a later call with other Resources replaces both earlier results.
        mResolvedText = LocaleHelper.resolveString(res, text);
        mResolvedInfo = LocaleHelper.resolveString(res, info);
    }


    /**
     * Sets the context.
     * @param context the context
     */
    public void setContext(Context context) {
        mContext = context;
    }


    /**
     * Sets the icon name.
     *
     * @param icon the name of a drawable resource
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }


    public void setOptionFragment(BaseOptionFragment fragment) {
        mFragment = fragment;
    }


    public void setRequiredBackend(String requiredBackend) {
        this.requiredBackend = requiredBackend;
    }


    @Override
    public String toString() {
        return "BaseOptionItem{" +
                ", text=" + text +
                ", info=" + info +
                ", icon='" + icon + '\'' +
                '}';
    }
}
