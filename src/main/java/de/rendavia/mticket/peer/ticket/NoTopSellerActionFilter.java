/*
 * Predicate over ticket metadata that returns true when a ticket has no top-seller next action. It
 * is used through the one shared stateless INSTANCE, and a null element is rejected before the
 * check.
 */
package de.rendavia.mticket.peer.ticket;

import de.rendavia.mticket.model.ticket.BaseTicketMeta;

import app.galtador.ui.Checks;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoTopSellerActionFilter extends Lambda implements Function1 {
  public static final NoTopSellerActionFilter INSTANCE = new NoTopSellerActionFilter();

  NoTopSellerActionFilter() {
    // Arity one, matching Function1.
    super(1);
  }

  @Override
  public final Object /* R */invoke(final Object /* T */ obj) {
    final BaseTicketMeta nextTicket = (BaseTicketMeta) obj;
    Checks.requireNotNull(nextTicket, "it");
    return nextTicket.getTopSellerNextAction() == null;
  }
}
