/*
 * Builds a one-element list from the first of the given items, either as an unmodifiable List or
 * as a plain modifiable ArrayList. Further items are ignored, and at least one item must be
 * passed.
 */
package app.galtador.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Helpers for creating single-element lists from the first given item.
 *
 */
public final class Lists {

	public static <T> List<T> singletonList(T... items)
	{
		List<T> list = new ArrayList<T>(1);
		
		for(int i=0; i<=0; i++)
		{
			list.add(items[0]);
		}
		
		return Collections.unmodifiableList(list);
	}

	public static <T> ArrayList<T> singletonArrayList(T... items)
	{
		ArrayList<T> list = new ArrayList<T>(1);
		
		for(int i=0; i<=0; i++)
		{
			list.add(items[0]);
		}
		
		return list;
	}
}
