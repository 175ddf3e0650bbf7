package com.cyrarix.base.time;

/**
 * Iterates over the time ranges of a dimension. Each user iterates a clone of its own.
 */
public abstract class TimeRangeIterator implements Cloneable {

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
