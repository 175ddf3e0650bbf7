package com.cyrarix.perf.db;

import com.cyrarix.basic.TLID;
import com.cyrarix.basic.col.TupleFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The entries of a storage row as {@link TupleFactory.Tuple}: equal to every tuple with equal
 * entries, whatever its identifier.
 */
public interface StorageTuple extends TupleFactory.Tuple {

	/**
	 * The identifier of the row, <code>null</code> if it has none.
	 */
	TLID getIdentifier();

	/**
	 * Whether no value is set.
	 */
	boolean isEmpty();

	/**
	 * Binds the entries to the parameters from the given offset on.
	 * 
	 * @return The offset behind the last bound parameter.
	 */
	int store(DBStorage storage, PreparedStatement statement, int offset) throws SQLException;

	/**
	 * Reads the entries from the columns from the given offset on.
	 */
	void load(DBStorage storage, ResultSet result, int offset) throws SQLException;
}
