package com.cyrarix.perf.db;

import com.cyrarix.basic.TLID;

/**
 * {@link DefaultStorageTuple} of a row with an identifier.
 */
public class IdentifiedStorageTuple extends DefaultStorageTuple {

	private final TLID _identifier;

	/**
	 * Creates an empty {@link IdentifiedStorageTuple} of the given size.
	 */
	public IdentifiedStorageTuple(boolean withKey, int size, TLID identifier) {
		super(withKey, size);
		_identifier = identifier;
	}

	/**
	 * Creates an {@link IdentifiedStorageTuple} on the given entries.
	 */
	public IdentifiedStorageTuple(boolean withKey, Object[] entries, TLID identifier) {
		super(withKey, entries);
		_identifier = identifier;
	}

	@Override
	public TLID getIdentifier() {
		return _identifier;
	}
}
