package com.cyrarix.perf.db;

import com.cyrarix.basic.sql.DBHelper;
import com.cyrarix.basic.sql.DBType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

/**
 * {@link ValueLoader} that stores a placeholder for <code>null</code> and loads it back as
 * <code>null</code>, so that <code>=?</code> matches a <code>null</code> key.
 */
public class DefaultValueLoader extends ValueLoader {

	private final Object _placeholder;

	/**
	 * Creates a {@link DefaultValueLoader} for the given type and placeholder.
	 */
	protected DefaultValueLoader(DBType type, Object placeholder) {
		super(type);
		_placeholder = placeholder;
	}

	/**
	 * A {@link Loader} for values of the given type with the given placeholder for
	 * <code>null</code>.
	 */
	public static Loader newDefaultValueLoader(DBType type, Object placeholder) {
		return new DefaultValueLoader(type, placeholder);
	}

	@Override
	public Object load(DBHelper dbHelper, ResultSet result, int index) throws SQLException {
		Object value = super.load(dbHelper, result, index);
		return Objects.equals(value, _placeholder) ? null : value;
	}

	@Override
	public void store(DBHelper dbHelper, PreparedStatement statement, int index, Object value) throws SQLException {
		super.store(dbHelper, statement, index, value == null ? _placeholder : value);
	}

	@Override
	public void literal(DBHelper dbHelper, StringBuilder sql, Object value) {
		super.literal(dbHelper, sql, value == null ? _placeholder : value);
	}
}
