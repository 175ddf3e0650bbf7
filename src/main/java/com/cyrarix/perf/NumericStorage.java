package com.cyrarix.perf;

import java.util.BitSet;

/**
 * {@link DimensionalStorage} of double values.
 */
public interface NumericStorage extends DimensionalStorage {

	/**
	 * The value at the given vector, 0 if none.
	 */
	double getValue(Object[] vector) throws DimensionalException;

	/**
	 * Fills <code>into</code> with the values at the given sorted coordinates of the
	 * {@link #ALL} dimension of the vector.
	 * 
	 * @return The number of values found.
	 */
	int getValues(Object[] vector, Object[] coordValues, double[] into, BitSet foundSet) throws DimensionalException;

	/**
	 * Sets the value at the given vector.
	 * 
	 * @return Whether something was written.
	 */
	boolean setValue(Object[] vector, double value) throws DimensionalException;

	/**
	 * The sum of the values at the given vector.
	 */
	double sum(Object[] vector) throws DimensionFault;
}
