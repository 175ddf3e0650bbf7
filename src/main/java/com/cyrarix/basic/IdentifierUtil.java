package com.cyrarix.basic;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reading {@link TLID}s from the database.
 */
public final class IdentifierUtil {

	private IdentifierUtil() {
	}

	/**
	 * The {@link TLID} in the given column, <code>null</code> for SQL NULL.
	 */
	public static TLID getId(ResultSet result, int index) throws SQLException {
		long value = result.getLong(index);
		return result.wasNull() ? null : new TLID(value);
	}
}
