/*
 * A Robolectric test parses a product list answer into ProductCatalog with the shared Gson. It
 * then round-trips only the category tree through categoriesToJson and parses that result again.
 * describe flattens a tree into text such as "Tickets(Einzeltickets(single) day)", so one string
 * comparison checks the whole nesting. The parsed answer and the stored form must give the same
 * text.
 */
package de.rendavia.mticket.request.product;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.product.category_tree.CategoryGroup;
import de.rendavia.mticket.model.product.category_tree.CategoryNode;
import de.rendavia.mticket.model.product.category_tree.ProductLeaf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProductCatalogTest {

    /**
     * Identifiers used both in the products array and in the tree's product leaves.
     */
    private static final String SINGLE = "{'type':'tickeos','service':'stub','ref':'single'}";
    private static final String DAY = "{'type':'tickeos','service':'stub','ref':'day'}";

    /** The product list answer, then the tree as the manifest sync stores it and the product list reads it back. */
    @Test
    public void categoryTreeIsReadFromTheAnswerAndFromItsStoredForm() {
        // Written with single quotes, which are turned into double quotes afterwards. The tree
        // holds a category containing a sub-category with one product, a product leaf and a node
        // of type unknown. The expected text has no trace of the unknown node, so such nodes are
        // left out of the parsed items.
        String answer = ("{'products':[{'product_identifier':" + SINGLE + ",'ticket_name':'Einzelfahrt'},"
                + "{'product_identifier':" + DAY + ",'ticket_name':'Tageskarte'}],"
                + "'categories':[{'type':'category','category_identifier':{'id':'tickets','type':'tickeos'},'name':'Tickets','items':["
                + "{'type':'category','category_identifier':{'id':'single','type':'tickeos'},'name':'Einzeltickets',"
                + "'items':[{'type':'product','product_identifier':" + SINGLE + "}]},"
                + "{'type':'product','product_identifier':" + DAY + "},{'type':'unknown'}]}]}").replace('\'', '"');

        ProductCatalog catalog = GsonProvider.getGson().fromJson(answer, ProductCatalog.class);
        assertEquals("Einzelfahrt", catalog.getProducts().get(0).getTicketName());
        assertEquals("Tickets(Einzeltickets(single) day)", describe(catalog.getCategories()));

        // The stored form carries only the categories, so products comes back null rather than as
        // an empty list.
        ProductCatalog stored = GsonProvider.getGson().fromJson(catalog.categoriesToJson(), ProductCatalog.class);
        assertEquals(null, stored.getProducts());
        assertEquals("Tickets(Einzeltickets(single) day)", describe(stored.getCategories()));
        // The category identifier also survives the round trip, not only the names that describe
        // shows.
        assertEquals("tickets", ((CategoryGroup) stored.getCategories().get(0)).getCategory().getIdentifier().getId());
    }

    /**
     * Recursive: a group becomes its name followed by its children's text in parentheses, and a
     * leaf becomes its identifier's ref. Siblings are separated by a single space. Every node that
     * is not a CategoryGroup is cast to ProductLeaf.
     */
    private static String describe(List<CategoryNode> nodes) {
        StringBuilder text = new StringBuilder();
        for (CategoryNode node : nodes) {
            text.append(text.length() > 0 ? " " : "");
            if (node instanceof CategoryGroup) {
                CategoryGroup group = (CategoryGroup) node;
                text.append(group.getCategory().getName()).append('(').append(describe(group.getItems())).append(')');
            } else {
                // toDisplayString's result is parsed as a JSON object here, so this relies on it
                // holding the identifier's fields, including ref.
                String identifier = ((ProductLeaf) node).getProductIdentifier().toDisplayString();
                text.append(GsonProvider.getGson().fromJson(identifier, JsonObject.class).get("ref").getAsString());
            }
        }
        return text.toString();
    }
}
