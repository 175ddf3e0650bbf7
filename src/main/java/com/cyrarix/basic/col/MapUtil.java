package com.cyrarix.basic.col;

import java.util.HashMap;
import java.util.Map;

/**
 * Utilities for maps.
 */
public final class MapUtil {

	private MapUtil() {
	}

	/**
	 * A new map for the given number of entries.
	 */
	public static <K, V> Map<K, V> newMap(int size) {
		return new HashMap<>(Math.max(16, size * 4 / 3 + 1));
	}

	/**
	 * The instance in <code>shared</code> equal to <code>value</code>, otherwise
	 * <code>value</code>, which is recorded for later calls.
	 */
	public static Object shareObject(Map<Object, Object> shared, Object value) {
		if (value == null) {
			return null;
		}
		Object existing = shared.putIfAbsent(value, value);
		return existing == null ? value : existing;
	}
}
