package com.cyrarix.basic.sql;

import com.cyrarix.base.time.DayRange;
import com.cyrarix.basic.IdentifierUtil;
import com.cyrarix.basic.TLID;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;

/**
 * The SQL dialect of the database, H2.
 */
public class DBHelper {

	/** The most values in a literal set, see {@link #getMaxSetSize()}. */
	private static final int MAX_SET_SIZE = 1000;

	/** The most parameters of a batch, see {@link #getMaxBatchSize(int)}. */
	private static final int MAX_BATCH_PARAMETERS = 1000;

	/**
	 * The reference to the table of the given name.
	 */
	public String tableRef(String tableName) {
		return '"' + tableName + '"';
	}

	/**
	 * The reference to the column of the given name.
	 */
	public String columnRef(String columnName) {
		return '"' + columnName + '"';
	}

	/**
	 * Binds the given value of the given type to a parameter.
	 */
	public void setFromJava(PreparedStatement statement, Object value, int index, DBType type) throws SQLException {
		if (value == null) {
			statement.setNull(index, sqlType(type));
		} else if (type == DBType.ID) {
			statement.setLong(index, ((TLID) value).longValue());
		} else if (type == DBType.DATE) {
			statement.setDate(index, new java.sql.Date(((Date) value).getTime()));
		} else {
			statement.setObject(index, value, sqlType(type));
		}
	}

	/**
	 * The value of the given type in the given column, <code>null</code> for SQL NULL.
	 */
	public Object getFromSQL(ResultSet result, int index, DBType type) throws SQLException {
		switch (type) {
			case ID:
				return IdentifierUtil.getId(result, index);
			case DATE:
				java.sql.Date date = result.getDate(index);
				return date == null ? null : new Date(date.getTime());
			case STRING:
				return result.getString(index);
			case DOUBLE:
				return result.getObject(index, Double.class);
			case INTEGER:
				return result.getObject(index, Integer.class);
			default:
				return result.getObject(index, Long.class);
		}
	}

	private static int sqlType(DBType type) {
		switch (type) {
			case STRING:
				return Types.VARCHAR;
			case DOUBLE:
				return Types.DOUBLE;
			case INTEGER:
				return Types.INTEGER;
			case DATE:
				return Types.DATE;
			default:
				return Types.BIGINT;
		}
	}

	/**
	 * Appends the column type for the given type, size and precision.
	 */
	public void appendDBType(StringBuilder sql, DBType type, int size, int precision) {
		switch (type) {
			case STRING:
				sql.append("VARCHAR(").append(size).append(')');
				break;
			case DOUBLE:
				// An explicit size asks for a fixed point number.
				sql.append(size > 0 ? "NUMERIC(" + size + ", " + precision + ")" : "DOUBLE PRECISION");
				break;
			case INTEGER:
				sql.append("INTEGER");
				break;
			case DATE:
				sql.append("DATE");
				break;
			default:
				sql.append("BIGINT");
		}
	}

	/**
	 * Appends the given value as SQL literal.
	 */
	public void appendValue(Appendable sql, Object value) {
		try {
			if (value == null) {
				sql.append("NULL");
			} else if (value instanceof Number || value instanceof TLID) {
				sql.append(value.toString());
			} else if (value instanceof Date) {
				sql.append("DATE '").append(DayRange.getDayRangeFormat().format((Date) value)).append('\'');
			} else {
				sql.append('\'').append(value.toString().replace("'", "''")).append('\'');
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/**
	 * How often a read is tried.
	 */
	public int retryCount() {
		return 1;
	}

	/**
	 * Whether the given problem is a lost connection, after which a read can be tried again.
	 */
	public boolean canRetry(SQLException problem) {
		String state = problem.getSQLState();
		return state != null && state.startsWith("08");
	}

	/**
	 * The most values in a literal set.
	 */
	public int getMaxSetSize() {
		return MAX_SET_SIZE;
	}

	/**
	 * The most rows in a batch of rows with the given number of parameters each, at least 1.
	 */
	public int getMaxBatchSize(int parametersPerRow) {
		return Math.max(1, MAX_BATCH_PARAMETERS / parametersPerRow);
	}

	/**
	 * Appends the given expression, to be compared with the given collation. H2 compares strings
	 * by character code already.
	 */
	public void appendCollatedExpression(StringBuilder sql, String expression, CollationHint hint) {
		sql.append(expression);
	}

	/**
	 * Appends what limits the rows of a query and comes before the SELECT; nothing in H2.
	 */
	public void limitStart(StringBuilder sql, int rows) {
		// Not in H2.
	}

	/**
	 * Appends what limits the rows of a query and comes before the selected columns; nothing in
	 * H2.
	 */
	public void limitColumns(StringBuilder sql, int rows) {
		// Not in H2.
	}

	/**
	 * Appends what limits the rows of a query at its end.
	 */
	public void limitLast(StringBuilder sql, int rows) {
		sql.append(" FETCH FIRST ").append(rows).append(" ROWS ONLY");
	}

	/**
	 * Updates the statistics of the given table.
	 */
	public void analyzeTable(Statement statement, String plainTableName) throws SQLException {
		statement.execute("ANALYZE TABLE " + tableRef(plainTableName));
	}

	/**
	 * The value stored instead of <code>null</code> in key columns of the given type;
	 * <code>null</code> for none, as in H2.
	 */
	public Object getNullPlaceholder(DBType type) {
		return null;
	}

	/**
	 * SQL creating the sequence of the given name, if it does not exist.
	 */
	public String createSequenceSQL(String sequence) {
		return "CREATE SEQUENCE IF NOT EXISTS " + tableRef(sequence);
	}

	/**
	 * SQL selecting the next value of the given sequence.
	 */
	public String nextValueSQL(String sequence) {
		return "SELECT NEXT VALUE FOR " + tableRef(sequence);
	}
}
