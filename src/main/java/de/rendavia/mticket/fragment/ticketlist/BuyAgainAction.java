/*
 * Menu entry that starts a rebuy of a ticket. It makes sure the ticket has a rebuy action and tags
 * that action with where the rebuy was started. It then hands a product screen to the navigator,
 * and the screen type depends on whether the rebuy action is a single ticket.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.DialogInterface;

import de.rendavia.mticket.buyticket.product.ExternalProductFragment;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.common.ChoiceDialogs.ChoiceItem;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.action.ProductTicketAction;
import de.rendavia.mticket.model.ticket.action.TickeosTicketAction;
import de.rendavia.mticket.model.ticket.action.TicketAction;

import java.util.List;

class BuyAgainAction extends ChoiceItem {
    final BaseTicketMeta ticketMeta;
    final TicketActionListener navigator;

    BuyAgainAction(CharSequence title, BaseTicketMeta ticketMeta, TicketActionListener navigator) {
        super(title);
        this.ticketMeta = ticketMeta;
        this.navigator = navigator;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {

        // When no rebuy action exists, one is built from the ticket's parameters and appended to
        // its action list; the lines below dereference getRebuyNextAction without a null check.
        if (ticketMeta.getRebuyNextAction() == null) {
            TickeosTicketAction tickeosAction = new TickeosTicketAction();
            tickeosAction.setAction("PRODUCT_TICKEOS_REBUY");
            tickeosAction.setCartProduct(ticketMeta.getParameters());
            List<TicketAction> actions = ticketMeta.getTicketActions();
            actions.add(tickeosAction);
            ticketMeta.setTicketActions(actions);
        }

        // Expired tickets count as rebuys from the history, others as rebuys from the ticket list.
        String origin = ticketMeta.isExpired() ? "rebuy_history" : "rebuy_ticketlist";
        ticketMeta.getRebuyNextAction().reportOrigin(origin);

        // Each branch casts the rebuy action to the type its screen needs; a different runtime
        // type throws ClassCastException.
        if (!ticketMeta.getRebuyNextAction().isSingleTicket()) {
            ProductFragment productFragment = new ProductFragment();
            productFragment.setTicketAction((TickeosTicketAction) ticketMeta.getRebuyNextAction());
            navigator.openProductFragment(productFragment);
        } else {
            ExternalProductFragment productFragment = new ExternalProductFragment();
            productFragment.setTicketAction((ProductTicketAction) ticketMeta.getRebuyNextAction());
            navigator.openExternalProductFragment(productFragment);
        }
    }
}
