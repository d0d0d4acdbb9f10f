/*
 * Binds a list of ticket metadata to rows inflated from one row layout. Every row holder is a
 * TicketViewHolder that carries the shared TicketActions. Binding runs through the RowBinder
 * interface, which hands the action listener, the ticket and the owner name to TicketRowBinder.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.ticket.TicketActions;

import app.galtador.ui.R;

import java.util.List;

public class TicketListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final TicketActionListener listener;

    private List<BaseTicketMeta> tickets;
    private final TicketActions ticketActions;

    private String ownerName;

    public TicketListAdapter(List<BaseTicketMeta> tickets, String ownerName, TicketActionListener listener, TicketActions ticketActions) {
        super();

        this.tickets = tickets;
        this.ownerName = ownerName;

        this.listener = listener;

        this.ticketActions = ticketActions;
    }

    public int getItemCount() {
        // A null list counts as zero rows, so the list simply shows nothing.
        return tickets != null ? tickets.size() : 0;
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {

        BaseTicketMeta otData = tickets.get(position);


        // Only holders that implement RowBinder are filled; any other holder keeps its old
        // content.
        if (holder instanceof RowBinder) {
            ((RowBinder) holder).bind(this.listener, otData, ownerName);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, because every row uses the same layout and holder type.
        View rowView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.fragment_ticketlist_row, parent, false);
        return new TicketViewHolder(rowView, ticketActions);
    }

    static public class TicketViewHolder extends RecyclerView.ViewHolder implements RowBinder {

        private TicketActions actions;

        TicketViewHolder(View itemView, TicketActions ticketActions) {
            super(itemView);
            this.actions = ticketActions;
        }

        public void bind(TicketActionListener listener,
                         BaseTicketMeta ticketData,
                         String ownerName) {

            // The row helper is built from itemView on every bind, before the ticket is checked,
            // so a null ticket still gets the listener wiring but no ticket data.
            TicketRowView row = TicketRowBinder.createViewHolder(itemView, listener);

            if (ticketData != null) {
                TicketRowBinder.bindTicketRow(itemView.getContext(), row, ticketData, ownerName, actions);
            }
        }
    }

    /**
     * Lets onBindViewHolder fill a row without depending on the concrete holder class.
     */
    interface RowBinder {
        void bind(TicketActionListener listener, BaseTicketMeta ticketData, String ownerName);
    }
}
