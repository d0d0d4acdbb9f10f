/*
 * Takes the identifier text from the library product and resolves it exactly as
 * SimpleProductResolver does.
 */
package de.rendavia.mticket;

import android.content.Context;

/**
 * Finds the local product of a {@link TickeosLibraryProduct}.
 */
public class LibraryProductResolver extends SimpleProductResolver {

    public LibraryProductResolver(Context context, TickeosLibraryProduct product) {
        super(context, product.getProductIdentifier());
    }
}
