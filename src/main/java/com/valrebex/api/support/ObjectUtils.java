/*
 * Static helpers for comparing, searching, printing and converting objects, arrays and
 * collections, most of them accepting null; the array and collection printers delegate to
 * StringUtils.
 */
package com.valrebex.api.support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers for objects, arrays and collections.
 */
public final class ObjectUtils {

	public static boolean equals(Object o1, Object o2) {
		return o1 == null ? o2 == null : o1.equals(o2);
	}

	public static boolean equals(Object[] o1, Object[] o2) {
		return Arrays.equals(o1, o2);
	}

	/**
	 * Returns the index of the first element matched by the null-aware equals above, or -1 if
	 * there is none; a null obj matches a null element.
	 */
	public static int indexOf(Object obj, Object[] inObjects) {
		int result = -1;
		for (int i = 0; i < inObjects.length; i++) {
			if (equals(obj, inObjects[i])) {
				result = i;
				break;
			}

		}
		return result;
	}

	public static <T extends Comparable<T>> int compare(T o1, T o2) {
		// Two identical references, including two nulls, compare as 0. A null sorts after any
		// non-null value, so compare(null, x) is Integer.MAX_VALUE and compare(x, null) is
		// Integer.MIN_VALUE.
		return o1 == o2 ? 0 : o1 == null ? Integer.MAX_VALUE : o2 == null ? Integer.MIN_VALUE : o1.compareTo(o2);
	}

	public static String toString(Object obj) {
		return obj == null ? null : obj.toString();
	}

	public static String toString(Object[] objs) {
		return objs != null ? StringUtils.toString(objs, "[", "]", null) : null;
	}

	public static String toString(Collection<?> col) {
		// Collections use brackets followed by newlines, while arrays use plain brackets.
		return col != null ? StringUtils.toString(col, "[\n", "]\n", null) : null;
	}

	/**
	 * Each float is widened to a double, and a null array gives an empty list.
	 */
	public static List<Double> asList(float[] values) {
		List<Double> result = new ArrayList<Double>();
		if (values != null) {
			for (float value : values) {
				result.add((double)value);
			}
		}
		return result;
	}

	public static List<Integer> asList(int[] values) {
		List<Integer> result = new ArrayList<Integer>();
		if (values != null) {
			for (int value : values) {
				result.add(value);
			}
		}
		return result;
	}

	/**
	 * Unlike asList, a null collection gives null. Values keep their iteration order, so a Double
	 * of 2.7 becomes 2.7f here and 2 in toIntArray.
	 */
	public static float[] toFloatArray(Collection<? extends Number> values) {
		float[] result = null;
		if (values != null) {
			result = new float[values.size()];
			Iterator<? extends Number> itr = values.iterator();
			for (int i = 0; itr.hasNext(); i++) {
				Number value = itr.next();
				result[i] = value.floatValue();
			}
		}
		return result;
	}

	public static int[] toIntArray(Collection<? extends Number> values) {
		int[] result = null;
		if (values != null) {
			result = new int[values.size()];
			Iterator<? extends Number> itr = values.iterator();
			for (int i = 0; itr.hasNext(); i++) {
				Number value = itr.next();
				result[i] = value.intValue();
			}
		}
		return result;
	}

	public static <T> T defaultIfNull(T value, T defaultValue) {
		return (value != null) ? value : defaultValue;
	}
}
