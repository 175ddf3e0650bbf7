package com.cyrarix.perf.db;

import com.cyrarix.basic.col.TupleFactory;
import com.cyrarix.knowledge.service.Revision;

/**
 * {@link StorageTuple} holding its entries in an array, with the revision it was read at.
 */
public abstract class AbstractStorageEntry extends TupleFactory.ArrayTuple implements StorageTuple {

	private Revision _revision;

	/**
	 * Creates an {@link AbstractStorageEntry} on the given entries.
	 */
	protected AbstractStorageEntry(Object[] entries) {
		super(entries);
	}

	/**
	 * The revision this entry was read at.
	 */
	public Revision getRevision() {
		return _revision;
	}

	/**
	 * Sets the revision this entry was read at.
	 */
	public void setRevision(Revision revision) {
		_revision = revision;
	}

	@Override
	public boolean isEmpty() {
		for (Object entry : _entries) {
			if (entry != null) {
				return false;
			}
		}
		return true;
	}
}
