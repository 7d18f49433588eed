/*
 * Static text helpers; join concatenates a range of items with a separator between each pair.
 */
package com.jalvavex.JalvaVex.utils;

import java.util.Arrays;
import java.util.List;

public class Tools {

	/**
	 * Joins items from index "from" to index "to", both included, with the separator. For
	 * {"a", "b", "c"}, 0 and 1 give "a b" with " ".
	 */
	public static String join(Object[] items, String separator, int from, int to) {
		// The array form returns an empty string for an empty range.
		return join(Arrays.asList(items), separator, from, to, "");
	}

	/**
	 * As above for a list; an empty range (to < from) gives textWhenEmpty.
	 */
	public static String join(List<?> items, String separator, int from, int to, String textWhenEmpty) {
		if (to < from) {
			return textWhenEmpty;
		}
		StringBuilder sb = new StringBuilder();
		// Items go through StringBuilder.append, so a null item shows as null. An index outside
		// the list throws.
		for (int i = from; i <= to; i++) {
			if (i > from) {
				sb.append(separator);
			}
			sb.append(items.get(i));
		}
		return sb.toString();
	}
}
