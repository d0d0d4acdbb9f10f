/*
 * Sorts MainTab objects by ascending order field, casting both arguments; equal orders return 0,
 * and explicit comparisons avoid subtraction overflow.
 */
package de.allavan.uptrade.android.galtador.activity.tabs;

import java.util.Comparator;

/* package */final class TabOrderComparator implements Comparator {
	@Override
	public int compare(final Object lhsObject, final Object rhsObject) {
		MainTab lhs = (MainTab) lhsObject;
		MainTab rhs = (MainTab) rhsObject;

		if (lhs.order < rhs.order) {
			return -1;
		} else if (lhs.order > rhs.order) {
			return 1;
		} else {
			return 0;
		}
	}
}
