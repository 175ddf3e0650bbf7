package com.cyrarix.basic.col;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;

/**
 * Creates {@link Tuple}s, fixed size sequences with value equality.
 */
public final class TupleFactory {

	private TupleFactory() {
	}

	/**
	 * A fixed size sequence of entries. Tuples with equal entries are equal and have the same
	 * hash code, whatever their class.
	 */
	public interface Tuple {

		/**
		 * The number of entries.
		 */
		int size();

		/**
		 * The entry at the given index.
		 */
		Object get(int index);
	}

	/**
	 * {@link Tuple} holding its entries in an array.
	 */
	public static class ArrayTuple implements Tuple {

		/** The entries of this tuple. */
		protected final Object[] _entries;

		/**
		 * Creates an {@link ArrayTuple} on the given entries.
		 */
		public ArrayTuple(Object[] entries) {
			_entries = entries;
		}

		@Override
		public int size() {
			return _entries.length;
		}

		@Override
		public Object get(int index) {
			return _entries[index];
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Tuple)) {
				return false;
			}
			Tuple other = (Tuple) obj;
			if (other.size() != size()) {
				return false;
			}
			for (int n = 0; n < _entries.length; n++) {
				if (!Objects.equals(_entries[n], other.get(n))) {
					return false;
				}
			}
			return true;
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(_entries);
		}
	}

	/**
	 * A new {@link Tuple} of the given entries.
	 */
	public static Tuple newTuple(Object... entries) {
		return new ArrayTuple(entries);
	}

	/**
	 * The entries of the given tuple as an array of the given type.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Class<T> type, Tuple tuple) {
		T[] result = (T[]) Array.newInstance(type, tuple.size());
		for (int n = 0; n < result.length; n++) {
			result[n] = type.cast(tuple.get(n));
		}
		return result;
	}
}
