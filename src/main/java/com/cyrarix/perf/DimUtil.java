package com.cyrarix.perf;

/**
 * Utilities for coordinate vectors.
 */
public final class DimUtil {

	/** The entry kind of value rows. */
	public static final String STORAGE_VALUE = "VALUE";

	private DimUtil() {
	}

	/**
	 * The index of the first {@link DimensionalStorage#ALL} coordinate, -1 if there is none.
	 */
	public static int nullPos(Object[] vector) {
		for (int n = 0; n < vector.length; n++) {
			if (vector[n] == DimensionalStorage.ALL) {
				return n;
			}
		}
		return -1;
	}

	/**
	 * The number of {@link DimensionalStorage#ALL} coordinates.
	 */
	public static int nullCount(Object[] vector) {
		int result = 0;
		for (Object coordinate : vector) {
			if (coordinate == DimensionalStorage.ALL) {
				result++;
			}
		}
		return result;
	}

	/**
	 * A vector of the given size with {@link DimensionalStorage#ALL} everywhere.
	 */
	public static Object[] newAllVector(int size) {
		return new Object[size];
	}
}
