package de.rendavia.mticket.buyticket.dashboard;

import de.rendavia.mticket.model.credit.CreditItem;

import java.util.List;

/**
 * Receives the credits that LoadCreditsTask loaded.
 */
public interface CategoryListener {

    /**
     * Called on the UI thread; the list is never null.
     */
    void onCreditsLoaded(List<CreditItem> credits);
}
