/*
 * Display field rendered as an underlined label. A click opens the product field's "url" in an
 * information web fragment instead of delegating to a behavior.
 */
package de.rendavia.mticket.view.viewtypes;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.web.information.InformationFragment;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;

public class DisplayLinkViewType extends DisplayTextViewType {
    public DisplayLinkViewType(FormField container) {
        super(container);
        setEnabledState(true);
    }

    @Override
    protected void onItemClicked(BaseViewHolder holder) {
        if (getProductField().getProperties().has("url")) {
            // The link opens through the hosting activity's fragment manager. A context that is
            // not TickeosActivity throws IllegalStateException, and a missing "url" key is only
            // logged.
            String content = getProductField().getProperties().get("url").getAsString();

            InformationFragment informationFragment = new InformationFragment(content, "", true, true);
            if (getContext() instanceof TickeosActivity) {
                ((TickeosActivity) getContext()).getEosFragmentManager().addFragment(informationFragment, null, 0, null, true, "BaseWebFragment", -1);
            } else {
                throw new IllegalStateException("invalid context");
            }

        } else {
            LogCat.e("ViewTypeDisplayLink", "Content does not contain required key \"url\"");
        }
    }

    @Override
    protected void bindLabel(BaseViewHolder holder, ProductField product) {
        // Unlike the base class, any non-empty label is accepted here, including a whitespace-only
        // one.
        if ((product.getLabel() != null) && (product.getLabel().length() > 0)) {
            SpannableString content = new SpannableString(product.getLabel());
            content.setSpan(new UnderlineSpan(), 0, product.getLabel().length(), 0);
            if (holder.getLabel() != null) {
                holder.getLabel().setText(content);
            }
            // The label counts as present even when the holder has no label view, which changes
            // what applyVisibility shows.
            this.hasContentLabel = true;
        }
    }
}
