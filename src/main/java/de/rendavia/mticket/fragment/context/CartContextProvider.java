package de.rendavia.mticket.fragment.context;

/**
 * Gives a purchase step the {@link CartContext} it works on: the global, persistent cart
 * ({@link CartContextStorage}) or a quick checkout's own copy ({@link CartContextHolder}).
 */
public interface CartContextProvider {

    /**
     * @return the {@link CartContext}, never null
     */
    CartContext getCartContext();

    /**
     * @return true for the global cart kept in the preferences (a regular purchase through the
     * summary), false for a quick checkout's copy
     */
    boolean isPersistent();
}
