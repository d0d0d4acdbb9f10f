package app.galtador.ui;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Collection helpers under the short names the callers use.
 */
public final class aiu
{
    private aiu()
    {
    }

    /**
     * Removes from list every element for which predicate returns true; returns whether any was
     * removed.
     */
    public static <T> boolean a(List<T> list, Function1<? super T, Boolean> predicate)
    {
        boolean removed = false;
        for (Iterator<T> it = list.iterator(); it.hasNext(); )
        {
            if (predicate.invoke(it.next()))
            {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * The size of a collection, else 10: a capacity guess for a list built from iterable.
     */
    public static int a(Iterable<?> iterable)
    {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : 10;
    }
}
