package com.cyrarix.perf.db;

import com.cyrarix.basic.sql.DBHelper;
import com.cyrarix.basic.sql.DBType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * {@link Loader} of the values of a database type.
 */
public class ValueLoader implements Loader {

	private final DBType _type;

	/**
	 * Creates a {@link ValueLoader} for the given type.
	 */
	protected ValueLoader(DBType type) {
		_type = type;
	}

	/**
	 * A {@link Loader} for values of the given type.
	 */
	public static Loader newValueLoader(DBType type) {
		return new ValueLoader(type);
	}

	@Override
	public Object load(DBHelper dbHelper, ResultSet result, int index) throws SQLException {
		return dbHelper.getFromSQL(result, index, _type);
	}

	@Override
	public void store(DBHelper dbHelper, PreparedStatement statement, int index, Object value) throws SQLException {
		dbHelper.setFromJava(statement, value, index, _type);
	}

	@Override
	public void literal(DBHelper dbHelper, StringBuilder sql, Object value) {
		dbHelper.appendValue(sql, value);
	}

	@Override
	public void literatSet(DBHelper dbHelper, StringBuilder sql, Iterable<?> values) {
		sql.append('(');
		boolean first = true;
		for (Object value : values) {
			if (!first) {
				sql.append(", ");
			}
			literal(dbHelper, sql, value);
			first = false;
		}
		sql.append(')');
	}
}
