/*
 * Binds the saved season tickets to RecyclerView rows and handles taps on them. Both lists are
 * shared with SeasonTicketManagementFragment, which fills them and calls notifyDataSetChanged. A
 * tap opens the ticket's product through RemoteProductSource and ProductOpenCallback. A long press
 * asks for confirmation and deletes the ticket from customer storage through
 * SeasonTicketDeleteCallback.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductText;
import de.rendavia.mticket.model.seasonticket.SeasonTicket;
import de.rendavia.mticket.peer.product.RemoteProductSource;

import app.galtador.ui.R;

import java.util.List;

class SeasonTicketAdapter extends RecyclerView.Adapter {

    /**
     * Owning fragment; ProductOpenCallback uses it to show the product screen.
     */
    final BaseFragment fragment;
    final Context context;

    /**
     * The same list object the fragment fills, so its size is the row count;
     * SeasonTicketDeleteCallback removes entries from it.
     */
    final List<SeasonTicket> seasonTickets;

    /**
     * May be null and may still be filling; rows are rebound when the fragment appends to it.
     */
    private final List<Product> products;

    public SeasonTicketAdapter(final BaseFragment fragment, final List<SeasonTicket> seasonTickets, final List<Product> products) {
        this.fragment = fragment;
        context = fragment.getContext();
        this.seasonTickets = seasonTickets;
        this.products = products;
    }

    @Override
    public int getItemCount() {
        return seasonTickets.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        bindSeasonTicket((SeasonTicketViewHolder) holder, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        final int rowId = R.layout.fragment_season_ticket_row;

        final View rowView = inflater.inflate(rowId, parent, false);
        return new SeasonTicketAdapter.SeasonTicketViewHolder(rowView);
    }

    /**
     * A row is clickable only when some product has the same product identifier as the ticket's
     * config, found by a linear search. Otherwise tapping does nothing.
     */
    public void bindSeasonTicket(final SeasonTicketViewHolder vh, final int position) {
        final SeasonTicket seasonTicket = seasonTickets.get(position);
        boolean productIdentifierFound = false;
        if (products != null) {
            for (Product product : products) {
                if (product.getProductIdentifier().equals(seasonTicket.getConfig().getProductIdentifier())) {
                    productIdentifierFound = true;
                    break;
                }
            }
        }
        if (productIdentifierFound) {
            vh.rowView.setOnClickListener(view -> openProduct(seasonTicket, view));
        } else {
            // Views are recycled, so the listener is cleared explicitly; otherwise a reused row
            // would keep the previous ticket's click handler.
            vh.rowView.setOnClickListener(null);
        }
        vh.rowView.setOnLongClickListener(view -> onItemLongClick(seasonTicket, view));

        vh.nameView.setText(seasonTicket.getConfig().getSeasonTicketName());
        // The summary is built from the config and the products loaded so far.
        vh.descriptionView.setText(ProductText.buildSummary(context, seasonTicket.getConfig(), products));
    }

    /**
     * Returns true to consume the long press, so no normal click follows it.
     */
    private boolean onItemLongClick(SeasonTicket seasonTicket, final View view) {
        confirmDelete(seasonTicket);
        return true;
    }

    private void confirmDelete(final SeasonTicket seasonTicket) {
        final AlertDialog.Builder confirmDeleteDialog = new AlertDialog.Builder(context);
        // The message resource is a format string that receives the season ticket name.
        confirmDeleteDialog.setMessage(String.format(
                context.getString(R.string.tickeos_seasonticket_confirm_delete_message),
                seasonTicket.getConfig().getSeasonTicketName())
        );
        confirmDeleteDialog.setPositiveButton(
                context.getString(R.string.dialog_delete),
                (dialog, which) -> deleteSeasonTicket(seasonTicket, dialog, which)
        );
        confirmDeleteDialog.setNegativeButton(context.getString(R.string.dialog_cancel), null);
        confirmDeleteDialog.create().show();
    }

    private void deleteSeasonTicket(final SeasonTicket seasonTicket, final DialogInterface dialog, final int arg1) {
        // Deletes under the "season_ticket" storage key, the same key the fragment reads from,
        // using the ticket's guid.
        TickeosLibrary.deleteFromCustomerStorage(context, "season_ticket", seasonTicket.getGuid(), new SeasonTicketDeleteCallback(this, seasonTicket));
    }

    private void openProduct(final SeasonTicket seasonTicket, final View view) {
        // A new RemoteProductSource is created for each tap.
        RemoteProductSource productLoader = new RemoteProductSource(context);
        productLoader.fetchProduct(seasonTicket.getConfig().getProductIdentifier(), new ProductOpenCallback(this, seasonTicket));
    }

    public class SeasonTicketViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup rowView;
        public TextView nameView;
        public TextView descriptionView;

        public SeasonTicketViewHolder(final View rowView) {
            super(rowView);
            // The fields are looked up inside the inflated row, so rowView is the child with that
            // id, not necessarily the root.
            this.rowView = rowView.findViewById(R.id.tickeos_season_ticket_row);
            this.nameView = rowView.findViewById(R.id.tickeos_season_ticket_name);
            this.descriptionView = rowView.findViewById(R.id.tickeos_season_ticket_description);
        }
    }
}
