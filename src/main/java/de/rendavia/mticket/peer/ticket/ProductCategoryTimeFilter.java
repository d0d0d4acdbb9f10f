/*
 * Predicate that returns true for products to drop. A product is dropped when it is null,
 * disabled, absent from the captured category list, or outside its validity window at the captured
 * time.
 */
package de.rendavia.mticket.peer.ticket;

import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.category_tree.CategoryNode;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeUtils;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class ProductCategoryTimeFilter extends Lambda implements Function1 {
  final List<CategoryNode> categories;
  final long timeMillis;
  ProductCategoryTimeFilter(final List<? extends CategoryNode> $categories, final long $timeMillis) {
    super(1);
    this.categories = (List<CategoryNode>) $categories;
    this.timeMillis = $timeMillis;
  }

  @Override
  public final Object /* R */invoke(final Object /* T */ obj) {
    final Product product = (Product) obj;
    // Both bounds are strict: validFrom equal to timeMillis still passes, while validTo 1000 with
    // timeMillis 1001 gives true (drop). A null bound leaves that side open.
    return product == null || product.isDisabled() || !CategoryTreeUtils.containsProduct(categories, product.getProductIdentifier()) ||
            (product.getValidFrom() != null && product.getValidFrom().getTime() > timeMillis ||
                    (product.getValidTo() != null && product.getValidTo().getTime() < timeMillis));
  }
}
