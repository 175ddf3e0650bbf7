package com.cyrarix.perf.db;

import com.cyrarix.basic.TLID;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * {@link StorageTuple} of the values of a row or, with key, of the key coordinates, the entry kind
 * and the values.
 */
public class DefaultStorageTuple extends AbstractStorageEntry {

	private final boolean _withKey;

	/**
	 * Creates an empty {@link DefaultStorageTuple} of the given size.
	 */
	public DefaultStorageTuple(boolean withKey, int size) {
		this(withKey, new Object[size]);
	}

	/**
	 * Creates a {@link DefaultStorageTuple} on the given entries.
	 */
	public DefaultStorageTuple(boolean withKey, Object[] entries) {
		super(entries);
		_withKey = withKey;
	}

	@Override
	public TLID getIdentifier() {
		return null;
	}

	@Override
	public int store(DBStorage storage, PreparedStatement statement, int offset) throws SQLException {
		// Only the values are written; the key is bound by the statement's filter.
		int values = keyColumns(storage);
		for (int n = values; n < _entries.length; n++) {
			storage.setDataValue(n - values, statement, offset++, _entries[n]);
		}
		return offset;
	}

	@Override
	public void load(DBStorage storage, ResultSet result, int offset) throws SQLException {
		int values = keyColumns(storage);
		for (int n = 0; n < values - 1; n++) {
			_entries[n] = storage.getCoordValue(n, result, offset++);
		}
		if (values > 0) {
			_entries[values - 1] = result.getString(offset++);
		}
		for (int n = values; n < _entries.length; n++) {
			_entries[n] = storage.getDataValue(n - values, result, offset++);
		}
	}

	/**
	 * The number of entries before the values: the key coordinates and the entry kind, if with key.
	 */
	private int keyColumns(DBStorage storage) {
		return _withKey ? storage.getNumDimensions() + 1 : 0;
	}
}
