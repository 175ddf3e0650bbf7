package com.cyrarix.perf;

import com.cyrarix.base.time.TimeRangeIterator;

/**
 * Values at coordinate vectors.
 */
public interface DimensionalStorage {

	/** The wildcard coordinate, matching every value. */
	Object ALL = null;

	/**
	 * The name of the storage.
	 */
	String getName();

	/**
	 * The number of coordinates of a vector.
	 */
	int getNumDimensions();

	/**
	 * The names of the coordinates.
	 */
	String[] getDimensions();

	/**
	 * The iterator over the time ranges of the dimension that is {@link #ALL} in the given vector.
	 */
	TimeRangeIterator getTimeRangeIterator(Object[] vector) throws DimensionalException;

	/**
	 * The value at the given vector, <code>null</code> if none.
	 */
	Object getValueAt(Object[] vector) throws DimensionFault;

	/**
	 * Sets the value at the given vector; <code>null</code> removes it.
	 * 
	 * @return Whether something was written.
	 */
	boolean setValueAt(Object[] vector, Object value) throws DimensionalException;

	/**
	 * Whether the values at the given vector must not be changed.
	 */
	boolean isFixed(Object[] vector);

	/**
	 * The unit of the stored values, <code>null</code> if none.
	 */
	String getStorageUnit();

	/**
	 * Whether values of the given type can be stored.
	 */
	boolean isSupported(Class aClass);
}
