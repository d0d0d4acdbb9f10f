/*
 * Sorts strings by their position in a given list and places strings missing from it after every
 * listed one.
 */
package app.galtador.ui;

import java.util.Comparator;
import java.util.List;

public class ListOrderComparator implements Comparator {

    private final List<String> order;

    public ListOrderComparator(List<String> order) {
        this.order = order;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // indexOf gives the first position of each string; with order [a, b, c], compare(c, a) is
        // 2, compare(x, a) is 1, and two unlisted strings compare as 0.
        int index1 = this.order.indexOf((String) obj1);
        int index2 = this.order.indexOf((String) obj2);
        // @formatter:off
        return (index1 == -1)
                ? ((index2 == -1) ? 0 : 1)
                : ((index2 == -1) ? -1 : index1 - index2);
        // @formatter:on
    }
}
