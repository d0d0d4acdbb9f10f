/*
 * A checkbox field whose label is rendered as HTML, so it can hold a clickable link. The label
 * HTML is the field text when the field is marked HTML. Otherwise, if the content has a "url", the
 * label is wrapped in an anchor to that URL, and failing both it is the plain label. The result is
 * converted to spans and set on the holder's label with link handling and link colour.
 */
package de.rendavia.mticket.view.viewtypes;

import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.helper.HtmlHelper;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewholder.CheckBoxViewHolder;

import app.galtador.ui.R;

public class LinkTextViewType extends CheckboxViewType {
    public LinkTextViewType(FormField field) {
        super(field);
    }

    @Override
    protected CheckBoxViewHolder createViewHolder(LayoutInflater inflater, ProductField field) {
        // Reuses the checkbox holder, including the initial "checked" value, then replaces its
        // label text.
        CheckBoxViewHolder holder = super.createViewHolder(inflater, field);
        StringBuilder labelHtml = new StringBuilder();
        // A field marked HTML uses its text instead of its label as the markup.
        if (field.isHtml()) {
            labelHtml.append(field.getText());
        } else if (field.getContent().has("url")) {
            String url = field.getContent().get("url").getAsString();
            labelHtml.append("<a href=\"");
            labelHtml.append(url);
            labelHtml.append("\">");
            labelHtml.append(field.getLabel());
            labelHtml.append("</a>");
        } else {
            labelHtml.append(field.getLabel());
        }
        // getContext() is cast to TickeosActivity because HtmlHelper.fromHtml takes the activity.
        SpannableStringBuilder labelStr = HtmlHelper.fromHtml((TickeosActivity) getContext(), labelHtml.toString());
        if (holder.getLabel() != null) {
            holder.getLabel().setText(labelStr);
        }
        // LinkMovementMethod makes the link spans in the label respond to taps, and the colour
        // comes from the link colour resource.
        holder.getLabel().setMovementMethod(LinkMovementMethod.getInstance());
        holder.getLabel().setLinkTextColor(UiHelper.getColor(getContext(), R.color.tickeos_text_color_link));
        return holder;
    }
}
