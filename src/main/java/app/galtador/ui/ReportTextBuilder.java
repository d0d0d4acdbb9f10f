/*
 * Appends a report's title and subtitle to the given builder, styled for the read or unread state,
 * and returns the same builder.
 */
package app.galtador.ui;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public final class ReportTextBuilder {

    public static CharSequence appendReportText(Report report,
                                                boolean alreadyRead, SpannableStringBuilder builder) {
        int divider = 0;
        String title = report.getTitle();
        if (TextHelper.hasText(title)) {
            builder.append(title);
            // divider marks where the title ends; it stays 0 without a title, so the subtitle's
            // grey span then starts at 0.
            divider = builder.length();
            builder.setSpan(alreadyRead ?
                    TextStyles.greyColorSpan : TextStyles.blackColorSpan, 0, divider, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(TextStyles.largeSpan, 0, divider, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String subtitle = report.getSubtitle();
        if (TextHelper.hasText(subtitle)) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(subtitle);
            // greyColorSpan is one shared object and moves when set again: for a read title its range starts at 0.
            builder.setSpan(TextStyles.greyColorSpan, alreadyRead ? 0 : divider, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }
}
