/*
 * Builds a switch label from HTML and makes its links tappable.
 */
package de.rendavia.mticket.view.viewtypes;

import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.helper.HtmlHelper;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewholder.SwitchViewHolder;

import app.galtador.ui.R;

/**
 * A toggle switch featuring an HTML label.
 */
public class HtmlTextViewType extends SwitchViewType {

    /**
     * Creates a new instance.
     */
    public HtmlTextViewType(FormField formField) {
        super(formField);
    }

    @Override
    protected SwitchViewHolder createViewHolder(final @NonNull LayoutInflater inflater, final @NonNull ProductField productField) {
        final SwitchViewHolder switchViewHolder = super.createViewHolder(inflater, productField);

        // The label source is picked in this order: the HTML content if the field is HTML;
        // otherwise an anchor around the label if a "url" attribute exists; otherwise the plain
        // label. Example: url "u" and label "Terms" give <a href="u">Terms</a>.
        StringBuilder sb = new StringBuilder();
        if (productField.isHtml()) {
            sb.append(productField.getHtmlContent());
        } else {
            if (productField.getAttributes().has("url")) {
                final String url = productField.getAttributes().get("url").getAsString();
                sb.append("<a href=\"").append(url).append("\">").append(productField.getLabel()).append("</a>");
            } else {
                sb.append(productField.getLabel());
            }
        }

        // getContext() must be a TickeosActivity, or this cast throws ClassCastException.
        SpannableStringBuilder htmlText = HtmlHelper.fromHtml((TickeosActivity) getContext(), sb.toString());
        if(switchViewHolder.getLabel() != null) {
            switchViewHolder.getLabel().setText(htmlText);
        }
        // LinkMovementMethod makes the anchors in the label respond to taps. The link colour comes
        // from the link colour resource.
        switchViewHolder.getLabel().setMovementMethod(LinkMovementMethod.getInstance());
        switchViewHolder.getLabel().setLinkTextColor(UiHelper.getColor(getContext(), R.color.tickeos_text_color_link));

        return switchViewHolder;
    }
}
