package de.rendavia.mticket.model.product;

import java.util.List;

/**
 * Product view with a title and the layout sections that hold its fields.
 */
public interface ProductDetails extends ProductBase {

    /**
     * title
     *
     * @return the title of the product
     */
    String getTitle();

    /**
     * sections
     *
     * @return list of sections with a layoutBlock object
     */
    List<LayoutBlock> getSections();
}
