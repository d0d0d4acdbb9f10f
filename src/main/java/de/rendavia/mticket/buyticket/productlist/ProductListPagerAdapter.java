/*
 * Supplies the product screen's two tabs, products and then favorites, as fragments for a
 * ViewPager together with their upper-cased titles. The tabs list fixes the order and the count,
 * and each switch maps a tab type to its fragment or title. A type without a case produces a
 * detailed IllegalStateException.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.rendavia.mticket.common.ListUtils;

import app.galtador.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ProductListPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final Bundle arguments;
    /**
     * A tab's position in this list is the page index used by getItem and getPageTitle.
     */
    private final ArrayList<ProductListType> tabs = new ArrayList<>();

    public ProductListPagerAdapter(Context context, FragmentManager fm, Bundle params) {
        super(fm);
        this.context = context;
        this.arguments = params;
        tabs.add(ProductListType.PRODUCTS);
        tabs.add(ProductListType.FAVORITES);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    /**
     * Each call builds a new fragment. Only the products tab receives the arguments bundle, which
     * can carry a start category.
     */
    @Override
    public Fragment getItem(int i) {
        ProductListType tab = tabs.get(i);
        switch (tab) {
            case PRODUCTS:
                ProductListFragment f = new ProductListFragment();
                f.setArguments(arguments);
                return f;
            case FAVORITES:
                return new FavoriteListFragment();
            default:
                throw unknownTabError(tab);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ProductListType tab = tabs.get(position);
        switch (tab) {
            case PRODUCTS:
                // Locale.GERMANY fixes the upper-casing rules whatever the device language is.
                return context.getString(R.string.tab_name_products).toUpperCase(Locale.GERMANY);
            case FAVORITES:
                return context.getString(R.string.tab_name_favorites).toUpperCase(Locale.GERMANY);
            default:
                throw unknownTabError(tab);
        }
    }

    /**
     * Only builds the message, for the caller to throw. It lists the failing tab, the configured
     * tabs, the handled types and all enum constants.
     */
    private IllegalStateException unknownTabError(ProductListType tab) {
        final StringBuilder message = new StringBuilder();
        message.append("tab=").append(describeTab(tab));
        message.append(" tabs=").append(formatTabs(tabs));
        message.append(" known=").append(formatTabs(ListUtils.asArrayList(new ProductListType[]{ProductListType.PRODUCTS, ProductListType.FAVORITES})));
        message.append(" enumValues=").append(formatTabs(Arrays.asList(ProductListType.values())));
        return new IllegalStateException(message.toString());
    }

    private static String formatTabs(List<ProductListType> tabs) {
        final StringBuilder formatted = new StringBuilder("[");
        for (final ProductListType tab : tabs) {
            // A length above 1 means an entry already follows the opening bracket, so a separator
            // goes before each entry but the first; an empty list yields "[]".
            if (formatted.length() > 1) {
                formatted.append(", ");
            }
            formatted.append(describeTab(tab));
        }
        formatted.append("]");
        return formatted.toString();
    }

    private static String describeTab(ProductListType tab) {
        if (tab == null) {
            return "null";
        }
        // The identity hash tells apart tab objects whose names match.
        return "Tab@" + System.identityHashCode(tab) + "{" + tab.toString() + "(" + tab.getValue() + ")}";
    }
}
