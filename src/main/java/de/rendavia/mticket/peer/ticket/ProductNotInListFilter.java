/*
 * Predicate that returns true for ticket metadata whose product identifier matches none of the
 * products captured at construction.
 */
package de.rendavia.mticket.peer.ticket;

import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;

import app.galtador.ui.Checks;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

final class ProductNotInListFilter extends Lambda implements Function1 {
  final List<Product> products;

  ProductNotInListFilter(final List<Product> $products) {
    super(1);
    this.products = $products;
  }

  @Override
  public final Object /* R */invoke(final Object /* T */ obj) {
    final BaseTicketMeta baseTicketMeta = (BaseTicketMeta) obj;
    Checks.requireNotNull(baseTicketMeta, "baseTicketMeta");
    final Iterable<Product> list = this.products;
    Intrinsics.checkExpressionValueIsNotNull(list, "productList");
    // The identifier list is rebuilt on every invoke, presized from the list's size (10 if no size
    // is known), so the cost grows with the product count on each call.
    final List<ProductIdentifier> productList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
    for (final Product product : list) {
      productList.add(product.getProductIdentifier());
    }
    // Matching uses ProductIdentifier equality. An empty product list makes this true for every
    // ticket.
    return !productList.contains(baseTicketMeta.getProductIdentifier());
  }
}
