package com.cyrarix.knowledge.service.db2;

import com.cyrarix.basic.sql.DBHelper;
import com.cyrarix.basic.sql.SQLH;
import com.cyrarix.knowledge.search.Expression;

/**
 * Writes {@link Expression}s as SQL.
 */
public final class SQLBuilder {

	private SQLBuilder() {
	}

	/**
	 * SQL on one table under construction.
	 */
	public static class SQLBuffer {

		private final DBHelper _dbHelper;

		private final String _tableRef;

		private final StringBuilder _source = new StringBuilder();

		/**
		 * Creates a {@link SQLBuffer} for the table of the given reference.
		 */
		public SQLBuffer(DBHelper dbHelper, String tableRef) {
			_dbHelper = dbHelper;
			_tableRef = tableRef;
		}

		/**
		 * Appends the given SQL.
		 */
		public SQLBuffer append(String sql) {
			_source.append(sql);
			return this;
		}

		/**
		 * The SQL written.
		 */
		public String getSource() {
			return _source.toString();
		}
	}

	/**
	 * Appends the given expression as SQL condition, with its values as literals.
	 */
	public static void appendExpression(SQLBuffer sql, Expression expression) {
		Expression[] operands = expression.getOperands();
		if (operands == null) {
			sql._source.append(sql._tableRef).append('.');
			sql._source.append(sql._dbHelper.columnRef(SQLH.mangleDBName(expression.getAttribute())));
			sql._source.append(' ').append(expression.getOperator()).append(' ');
			sql._dbHelper.appendValue(sql._source, expression.getValue());
			return;
		}
		sql._source.append('(');
		for (int n = 0; n < operands.length; n++) {
			if (n > 0) {
				sql._source.append(' ').append(expression.getOperator()).append(' ');
			}
			appendExpression(sql, operands[n]);
		}
		sql._source.append(')');
	}
}
