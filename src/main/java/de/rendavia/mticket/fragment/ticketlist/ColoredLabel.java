/*
 * Holds one label's display text, tinted over its whole length with a single color resource,
 * together with a badge count and a sort order that stays -1 until it is set.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import de.rendavia.mticket.helper.UiHelper;

public class ColoredLabel {

    private CharSequence text;
    private int badgeCount;
    /**
     * -1 is the starting value, so a label whose order was never assigned can be told apart from
     * one given 0 or more.
     */
    private int sortOrder = -1;

    public CharSequence getText() {
        return text;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setColoredText(Context context, CharSequence text, int colorRes) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        // The span runs from 0 to the current length and is EXCLUSIVE_EXCLUSIVE, so "Valid" gets a
        // span over 0..5 and text later inserted at either end would not take the color.
        builder.setSpan(new ForegroundColorSpan(UiHelper.getColor(context, colorRes)), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.text = builder;
    }

    public void setBadgeCount(final int value) {
        badgeCount = value;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
