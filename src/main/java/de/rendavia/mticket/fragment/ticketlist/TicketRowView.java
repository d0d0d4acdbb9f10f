/*
 * Holder of a ticket row's child views, filled once by createViewHolder and read by bindTicketRow
 * on each bind.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TicketRowView {
    public View rowView;
    public ViewGroup statusIconArea;
    public TextView nameView;
    public TextView validityView;
    public TextView numberView;
    public TextView descriptionView;
    public TextView statusView;
    public ViewGroup statusBackground;
    public View arrowView;
    public View progressBar;
    public View imageButton;

    /**
     * Target for menu entries that open screens.
     */
    public TicketActionListener navigator;

}
