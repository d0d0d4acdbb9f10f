/*
 * Binds a ticket to a list row's view holder and routes the row's interactions. createViewHolder
 * looks up the row's child views once. bindTicketRow fills texts, status and visibility, and
 * builds the choice entries that the backend and the ticket allow. That one list drives both the
 * long-press menu and the status icon menu, while a plain tap and the show-ticket entry both end
 * in handleRowClick. Tickets meant for another device get a transfer dialog whose confirmation
 * downloads the ticket metadata.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.SqlUtils;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.ChoiceDialogs.ChoiceItem;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.exception.TicketNotFoundException;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.peer.product.ProductTable;
import de.rendavia.mticket.ticket.TicketActions;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TicketRowBinder {

    /**
     * Asks before transferring the ticket; cancel just closes the dialog, and confirming hands off
     * to TransferDialogClickListener.
     */
    static void showTransferDialog(final Context context, final BaseTicketMeta ticketMeta, final TicketActions ticketCallback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.tickeos_dialog_transfer_ticket_title);
        builder.setMessage(R.string.tickeos_dialog_transfer_ticket_message);
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.tickeos_dialog_transfer_ticket_action_1, new TransferDialogClickListener(context, ticketMeta, ticketCallback));
        builder.show();
    }

    /**
     * Caches the row's child views so binding does not look them up again; the navigator is stored
     * so menu entries built later can open screens.
     */
    public static TicketRowView createViewHolder(View rowView, TicketActionListener navigator) {
        TicketRowView viewHolder = new TicketRowView();

        viewHolder.rowView = rowView;
        viewHolder.nameView = rowView.findViewById(R.id.tickeos_row_ticket_name);
        viewHolder.validityView = rowView.findViewById(R.id.tickeos_row_ticket_validity);
        viewHolder.numberView = rowView.findViewById(R.id.tickeos_row_ticket_nr);
        viewHolder.descriptionView = rowView.findViewById(R.id.tickeos_row_ticket_desc);
        viewHolder.statusView = rowView.findViewById(R.id.tickeos_row_ticket_status);
        viewHolder.statusBackground = rowView.findViewById(R.id.tickeos_row_ticket_status_background);
        viewHolder.statusIconArea = rowView.findViewById(R.id.tickeos_ticket_row_status_icon_area);
        viewHolder.arrowView = rowView.findViewById(R.id.tickeos_row_ticket_arrow);
        viewHolder.progressBar = rowView.findViewById(R.id.tickeos_ticket_row_progressbar);
        viewHolder.imageButton = rowView.findViewById(R.id.tickeos_ticket_row_image_button);
        rowView.findViewById(R.id.tickeos_list_row_ticket);
        rowView.findViewById(R.id.bg);
        viewHolder.navigator = navigator;

        return viewHolder;
    }

    /**
     * May run again on the same holder, so views are set in both branches of their checks and
     * values left by an earlier ticket do not remain.
     */
    public static void bindTicketRow(final Context context, TicketRowView viewHolder, final BaseTicketMeta ticketMeta, final String validationInfo, final TicketActions ticketCallback) {
        viewHolder.rowView.setOnClickListener(new RowClickListener(context, ticketMeta, validationInfo, ticketCallback));
        TicketActionListener navigator = viewHolder.navigator;
        
        // Adding order sets the menu order; the show-ticket entry, when present, is always first.
        ArrayList<ChoiceItem> options = new ArrayList<ChoiceItem>();
        
        if (ticketMeta.hasTemplate()) {
            options.add(new ShowTicketAction(context.getText(R.string.tickeos_btn_show_ticket), context, ticketMeta, validationInfo, ticketCallback));
        }

        // The next entries each need both a backend capability and a matching property of the
        // ticket.
        if (BackendRegistry.getActiveBackend().hasNotifications()) {
            if (ticketMeta.hasTemplate()) {
                options.add(new ShowNotificationAction(context.getText(R.string.tickeos_btn_show_notification), context, ticketMeta));
            }
        }

        if (BackendRegistry.getActiveBackend().hasReceipts()) {
            if (ticketMeta.getPurchaseId() != null) {
                options.add(new RequestReceiptAction(context.getText(R.string.tickeos_btn_request_receipt), ticketMeta, navigator));
            }
        }
        
        if (BackendRegistry.getActiveBackend().hasBuyAgain()) {
            if (ticketMeta.canBuyAgain()) {
                options.add(new BuyAgainAction(context.getText(R.string.tickeos_btn_buy_again), ticketMeta, navigator));
            }
        }

    	// Favorites need both backend switches. External products go straight to the favorite save
    	// dialog. Other products are offered only if their identifier is found in the local
    	// product table.
    	if (BackendRegistry.getActiveBackend().hasFavorites() && BackendRegistry.getActiveBackend().hasFavoriteProducts()) {
    		if (ticketMeta.getFavoriteCartProduct() != null) {
                CartProduct product = ticketMeta.getFavoriteCartProduct();
	    		if (product.getProductIdentifier() != null && product.getProductIdentifier().getType().equals("external")) {
	    			options.add(new AddFavoriteProductAction(context.getText(R.string.tickeos_btn_save_as_fav), context, ticketMeta));
	    		} else {
	    			ProductTable table = new ProductTable(DatabaseProvider.getInstance(context));
	    			if (product.getProductIdentifier() != null && table.findByIdentifier(product.getProductIdentifier()) != null) {
	    				options.add(new SaveProductAsFavoriteAction(context.getText(R.string.tickeos_btn_save_as_fav), product, navigator));
	    			}
	            }
    		}
    	}

        // A ticket bound to another device gets the transfer entry.
        if (!ticketMeta.isTicketForThisDevice(context)) {
            options.add(new TicketMetaDialogClickListener(context.getText(R.string.tickeos_btn_transfer_ticket), ticketMeta, context, ticketCallback));
        }

        // With a template the first entry only repeats the plain tap, so the menu is attached only
        // when at least one other entry exists; without a template any entry suffices. Example: a
        // template plus a receipt gives size 2, so the long press is set; a template alone gives
        // size 1, so it is cleared.
        if ((ticketMeta.hasTemplate() && options.size() > 1) || (!ticketMeta.hasTemplate() && options.size() > 0)) {
        	View.OnLongClickListener longClickListener = new RowLongClickListener(context, options, ticketMeta);
			viewHolder.rowView.setOnLongClickListener(longClickListener);
        } else {
            // Clearing removes a listener left by an earlier binding of this holder.
            viewHolder.rowView.setOnLongClickListener(null);
        }
        
        viewHolder.nameView.setText(ticketMeta.getTitle());
        
        // External entitlements show no purchase number.
        if(ticketMeta.isExternalEntitlement()){
            //hide purchase id for external entitlements
            viewHolder.numberView.setVisibility(View.GONE);
        }else {
            // Print tickets get the print label in parentheses when that string resource is
            // non-empty; for example, id ABC123 and label X give ABC123 (X).
            String displayNumber = ticketMeta.getPurchaseId();
            if(ticketMeta.isPrintTicket()) {
                String printSuffix = context.getResources().getString(R.string.ticket_distribution_print);
                if(printSuffix.length() > 0) {
                    displayNumber = new StringBuilder()
                            .append(ticketMeta.getPurchaseId())
                            .append(" (")
                            .append(context.getResources().getString(R.string.ticket_distribution_print))
                            .append(")")
                            .toString();
                }
            }
            viewHolder.numberView.setText(displayNumber);
            // Made visible again because an earlier external entitlement may have hidden it.
            viewHolder.numberView.setVisibility(View.VISIBLE);
        }
        
        String validityText;
        // A ready-made validity string is used when it has at least one printable character;
        // otherwise the text is built from the begin and end millis.
        if (ticketMeta.getValidDatetimeString() != null && TextUtils.isGraphic(ticketMeta.getValidDatetimeString())) {
            validityText = ticketMeta.getValidDatetimeString() + " ";
        } else {
            Calendar startDateCal = Calendar.getInstance();
            startDateCal.setTimeInMillis(ticketMeta.getValidityBegin());
            // The pattern gives zero-padded day.month.two-digit-year hour:minute; the null locale
            // turns off localized formatting.
            String validityStart = SqlUtils.appendSeparated(new StringBuilder(), String.format((Locale) null, "%td.%tm.%ty %tH:%tM", startDateCal, startDateCal, startDateCal, startDateCal, startDateCal), " ");
    
            Calendar endDateCal = Calendar.getInstance();
            endDateCal.setTimeInMillis(ticketMeta.getValidityEnd());
            String validityEnd = SqlUtils.appendSeparated(new StringBuilder(), String.format((Locale) null, "%td.%tm.%ty %tH:%tM", endDateCal, endDateCal, endDateCal, endDateCal, endDateCal), " ");
            
            // Both dates fill the ticket_validity resource pattern; both branches end the text
            // with a space.
            validityText = String.format(context.getResources().getString(R.string.ticket_validity), validityStart, validityEnd) + " ";
        }
        viewHolder.validityView.setText(validityText);
        
        // When the label is null, status text, color and icon keep what was set before.
        ColoredLabel ticketState = ticketMeta.getTicketState(context, 0).buildListItem(context);
        if (ticketState != null) {
            // The label's badge count is used as the color reference and its sort order as the
            // icon background resource, with -1 meaning the current background stays.
            viewHolder.statusBackground.setBackgroundColor(UiHelper.getColor(context, ticketState.getBadgeCount()));
            viewHolder.statusView.setText(ticketState.getText());

            if (ticketState.getSortOrder() != -1) {
                viewHolder.imageButton.setBackgroundResource(ticketState.getSortOrder());
            }
        }
        
        // The arrow shows only with a template, the same condition under which handleRowClick
        // opens the ticket; INVISIBLE keeps its space in the layout.
        if (ticketMeta.hasTemplate()) {
            viewHolder.arrowView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.arrowView.setVisibility(View.INVISIBLE);
        }
        
        if (ticketMeta.hasDescription()) {
            viewHolder.descriptionView.setText(ticketMeta.getDescription());
            viewHolder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.descriptionView.setVisibility(View.GONE);
        }
        
        // While loading, the spinner replaces the icon and the status area takes no taps.
        if (ticketMeta.isLoading()) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.imageButton.setVisibility(View.GONE);
            viewHolder.statusIconArea.setOnClickListener(null);
        } else {
            viewHolder.progressBar.setVisibility(View.GONE);
            if(ticketMeta.isExternalEntitlement()) {
                viewHolder.imageButton.setVisibility(View.GONE);
            } else {
                // The same entry-count rule as for the long press, so the icon appears exactly
                // when the menu has more than show ticket.
                if (ticketMeta.hasTemplate() && options.size() > 1 || !ticketMeta.hasTemplate() && options.size() > 0) {
                    viewHolder.statusIconArea.setOnClickListener(new StatusIconClickListener(context, options, ticketMeta));
                    viewHolder.imageButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imageButton.setVisibility(View.GONE);
                }
            }

        }

    }
    
    /**
     * Shared by the row tap and the show-ticket entry. Checks run in order: a failed download
     * shows the failure dialog and logs an error, a ticket for another device asks to transfer,
     * and only then is a template ticket opened. A ticket without a template gets only the
     * tracking event.
     */
    static void handleRowClick(Context context, BaseTicketMeta ticketMeta, String validationInfo, TicketActions ticketCallback) {
        TrackingManager.getTracker().trackListItemEvent(validationInfo, null);
        if (ticketMeta.hasDownloadError()) {
            TickeosLibrary.buildDownloadFailedTicketDialog(context, ticketMeta).show();
            TrackingManager.getTracker().trackErrorEvent("global", context.getString(R.string.error_ticket_downlaod_failed));
        } else if (!ticketMeta.isTicketForThisDevice(context)) {
            showTransferDialog(context, ticketMeta, ticketCallback);
        } else {
            // If the ticket cannot be found, the exception is caught and the tap has no visible
            // effect.
            if (ticketMeta.hasTemplate()) {
                try {
                    TickeosLibrary.showTicket(context, ticketMeta.getPurchaseId());
                } catch (TicketNotFoundException e) {
                }
            }
        }
    }

}
