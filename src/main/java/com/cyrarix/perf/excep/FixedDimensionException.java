package com.cyrarix.perf.excep;

import com.cyrarix.perf.DimensionalException;

import java.util.Arrays;

/**
 * A write to a fixed storage.
 */
public class FixedDimensionException extends DimensionalException {

	/**
	 * Creates a {@link FixedDimensionException} for a write at the given vector.
	 */
	public FixedDimensionException(Object[] vector) {
		super("Storage is fixed at " + Arrays.toString(vector));
	}
}
