package com.cyrarix.perf;

import com.cyrarix.knowledge.service.Revision;

/**
 * A coordinate vector at a revision.
 */
public class DimensionalKey {

	private final Object[] _vector;

	private final Revision _revision;

	/**
	 * Creates a {@link DimensionalKey} for the given vector at the given revision.
	 */
	public DimensionalKey(Object[] vector, Revision revision) {
		_vector = vector;
		_revision = revision;
	}

	/**
	 * The coordinates.
	 */
	public Object[] asVector() {
		return _vector;
	}

	/**
	 * The revision.
	 */
	public Revision getRevision() {
		return _revision;
	}
}
