package de.rendavia.mticket.fragment.ticketlist;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.helper.StringHelper;
import de.rendavia.mticket.model.credit.CreditItem;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.category_tree.CategoryNode;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeUtils;

import app.galtador.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter showing a list of credits
 */
public class CreditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CreditHost {

    /**
     * interface to select a product
     */
    public interface ProductSelectListener {
        void openProduct(Product product);
    }

    private final ProductSelectListener listener;
    private final ArrayList<CreditItem> credits;
    private final List<Product> products;
    private final List<CategoryNode> categoryTree;

    /**
     * selects a product (used as a callback of a click listener)
     *
     * @param product - the product
     */
    public void selectProduct(Product product) {
        listener.openProduct(product);
    }

    /**
     * instantiate the adapter
     *
     * @param credits      the list of credits
     * @param products     the list of products
     * @param categoryTree the category tree
     * @param listener     the product select listener
     */
    public CreditAdapter(ArrayList<CreditItem> credits, List<Product> products, List<CategoryNode> categoryTree, ProductSelectListener listener) {
        this.products = products;
        this.credits = credits;
        this.categoryTree = categoryTree;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View rowPaymentGroup = inflater.inflate(R.layout.tickeos_row_credit, viewGroup, false);
        return new CreditViewHolder(rowPaymentGroup);
    }

    /**
     * gets the count of credits
     *
     * @return the count of credits
     */
    @Override
    public int getItemCount() {
        // A null credit list yields zero rows.
        return credits != null ? credits.size() : 0;
    }

    /**
     * Binds the view holder to the given position
     *
     * @param viewHolder the view holder to update
     * @param position   the position of the holder
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Positions beyond the list end are left unbound.
        if (this.credits.size() > position) {
            CreditItem credit = this.credits.get(position);
            Product product = null;
            // A linear search. When several products share the identifier the last one wins; with
            // no match, product stays null.
            for (Product p : products) {
                if (p.getProductIdentifier().equals(credit.getProductIdentifier())) {
                    product = p;
                }
            }

            // Only holders implementing CreditBindable receive data.
            if (viewHolder instanceof CreditBindable) {
                ((CreditBindable) viewHolder).bind(this, credit, product, categoryTree);
            }
        }
    }

    /**
     * interface to bind a credit
     */
    interface CreditBindable {
        /**
         * updates the ui with the corresponding parameters
         *
         * @param creditHost the credit host
         * @param credit     the credit to show
         * @param product    the product to show
         * @param categories the category tree
         */
        void bind(CreditHost creditHost, CreditItem credit, Product product, List<CategoryNode> categories);
    }

    /**
     * a view holder for a row of a credit
     */
    public static class CreditViewHolder extends RecyclerView.ViewHolder implements CreditBindable {
        private CreditItem credit;

        /**
         * Package-visible so CreditClickListener can read the product bound at click time.
         */
        Product product;
        private TextView nameView;
        private TextView priceView;
        private TextView descriptionView;

        /**
         * Instantiate view holder for a credit item row
         *
         * @param itemView the inflated row of the credit
         */
        CreditViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tickeos_credit_list_entry_name);
            priceView = itemView.findViewById(R.id.tickeos_credit_list_entry_price);
            descriptionView = itemView.findViewById(R.id.tickeos_credit_list_entry_description);
        }

        /**
         * Updates the ui with the corresponding parameters
         *
         * @param creditHost the credit host
         * @param credit     the credit to show
         * @param product    the product to show
         * @param categories the category tree
         */
        @Override
        public void bind(CreditHost creditHost, CreditItem credit, Product product, List<CategoryNode> categories) {
            // Rebinding the same credit and product objects, compared by reference, skips all
            // work.
            if (this.credit == credit && this.product == product) {
                return;
            }
            this.credit = credit;
            this.product = product;
            nameView.setText(credit.getName());
            priceView.setText(this.credit.getPrice());
            CharSequence description = this.credit.getDescription();

            // Only credits tied to a product identifier become clickable and may show the
            // not-purchasable hint.
            if (this.credit.getProductIdentifier() != null) {
                // set text notpurchasable if the product is not available or not in any category
                // else allow the selection of the item
                if (this.product == null
                        || !CategoryTreeUtils.containsProduct(categories, product.getProductIdentifier())) {
                    CharSequence text;
                    if (this.product != null && this.product.hasTimetable()) {
                        text = itemView.getContext().getText(R.string.tickeos_credit_notpurchasable_timetable_hint);
                    } else {
                        text = itemView.getContext().getText(R.string.tickeos_credit_notpurchasable_hint);
                    }
                    // The span 0..3 covers "(i)" and replaces it with the icon, leaving the space
                    // before the text. Changing the prefix length means changing the span end.
                    text = new SpannableString("(i) " + text);
                    Drawable icon = ContextCompat.getDrawable(itemView.getContext(), R.drawable.tickeos_ic_badge_info);
                    int size = itemView.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.tickeos_text_badge_size);
                    // Makes the icon a square of the badge size.
                    icon.setBounds(0, 0, size, size);
                    ImageSpan imageSpan = new ImageSpan(icon);
                    ((SpannableString) text).setSpan(imageSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The hint replaces the credit's own description.
                    description = text;
                }
                itemView.setOnClickListener(new CreditClickListener(this, creditHost));
            } else {
                itemView.setOnClickListener(null);
            }
            if (StringHelper.hasText(description)) {
                descriptionView.setText(description);
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                // The text is cleared so a recycled row shows no old description.
                descriptionView.setText("");
                descriptionView.setVisibility(View.GONE);
            }
        }

    }
}
