package com.cyrarix.perf.db;

import com.cyrarix.basic.sql.DBHelper;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** 
 * Interface for conditions on the row of a table.
 * May be used on the main DB-table or on related tables in Dimensional Storage.
 */
public interface DBRowMatcher {
	
	/**
	 * Creates a SQL-Where-clause-Expression that constrains the main table.
	 *
	 * Needs some columns for the reference chain up to the main table.
	 * 
	 * @param dbHelper
	 *        The helper for responding to vendor specific SQL.
	 * @param sql
	 *        A StringBuilder for the expression. Nothing will be appended if the condition
	 *        can not be constructed.
	 * @param prefix
	 *        The table prefix, possibly a tail of a reference chain. Not null.
	 * @param loader
	 *        The helper to retrieve for lookup can access the complete path of all tables.
	 */
	void createRowMatch(DBHelper dbHelper, StringBuilder sql, String prefix, Loader loader);
	
	/**
	 * True if any table walked by this matcher is written to.
	 * 
	 * <p>
	 * Used to decide if some versioned entry has to be invalidated. We have to
	 * mark the old version as overwritten, when we write something new to the
	 * storage tables. The condition may be used on the storage table itself.
	 * </p>
	 * 
	 * @param tableName
	 *        This is a DBName, i.e. the name of the table without
	 *        decorations. The actual table name that is used depends on the
	 *        implementing instance, e.g. such a table may contain the short name
	 *        to the storage. Not null.
	 */
	boolean writesCondition(String tableName);
	
	/**
	 * Appends parameters from the components.
	 */
	int fillValues(DBHelper dbHelper, PreparedStatement pstm, int pos, Loader loader) throws SQLException;

}
