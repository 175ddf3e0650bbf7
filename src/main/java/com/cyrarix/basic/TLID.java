package com.cyrarix.basic;

/**
 * Immutable identifier of a persistent object.
 */
public final class TLID {

	private final long _value;

	/**
	 * Creates a {@link TLID} with the given number.
	 */
	public TLID(long value) {
		_value = value;
	}

	/**
	 * The number of this identifier.
	 */
	public long longValue() {
		return _value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TLID && ((TLID) obj)._value == _value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(_value);
	}

	@Override
	public String toString() {
		return Long.toString(_value);
	}
}
