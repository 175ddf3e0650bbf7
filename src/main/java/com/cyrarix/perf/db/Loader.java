package com.cyrarix.perf.db;

import com.cyrarix.basic.sql.DBHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes the values of one column.
 */
public interface Loader {

	/**
	 * The value in the given column of the current row.
	 */
	Object load(DBHelper dbHelper, ResultSet result, int index) throws SQLException;

	/**
	 * Binds the given value to the given parameter.
	 */
	void store(DBHelper dbHelper, PreparedStatement statement, int index, Object value) throws SQLException;

	/**
	 * Appends the given value as SQL literal.
	 */
	void literal(DBHelper dbHelper, StringBuilder sql, Object value);

	/**
	 * Appends the given values as SQL set: <code>(v1, v2, ...)</code>.
	 */
	void literatSet(DBHelper dbHelper, StringBuilder sql, Iterable<?> values);
}
