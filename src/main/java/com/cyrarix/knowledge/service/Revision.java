package com.cyrarix.knowledge.service;

/**
 * A state of the stored data, given by the number of the commit that made it.
 */
public final class Revision {

	/** The current state, after all commits. */
	public static final Revision CURRENT = new Revision(Long.MAX_VALUE);

	private final long _commitNumber;

	private Revision(long commitNumber) {
		_commitNumber = commitNumber;
	}

	/**
	 * The revision made by the commit of the given number.
	 */
	public static Revision create(long commitNumber) {
		return commitNumber == Long.MAX_VALUE ? CURRENT : new Revision(commitNumber);
	}

	/**
	 * Whether this is {@link #CURRENT}.
	 */
	public boolean isCurrent() {
		return _commitNumber == Long.MAX_VALUE;
	}

	/**
	 * The number of the commit that made this revision.
	 */
	public long getCommitNumber() {
		return _commitNumber;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Revision && ((Revision) obj)._commitNumber == _commitNumber;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(_commitNumber);
	}

	@Override
	public String toString() {
		return isCurrent() ? "CURRENT" : Long.toString(_commitNumber);
	}
}
