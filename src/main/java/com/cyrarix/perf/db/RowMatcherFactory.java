/*
 * Builds DBRowMatcher instances that restrict one key column: a range matcher made of comparisons
 * joined by AND, an IN-list matcher, and one shared matcher that writes no condition. Callers
 * first let a matcher append SQL with '?' placeholders through createRowMatch and then bind the
 * same values, in the same order, through fillValues. fillValues starts at a given parameter
 * position and returns the next free one, so several matchers can fill one statement in turn.
 * writesCondition tells whether any SQL is written at all.
 */
package com.cyrarix.perf.db;

import com.cyrarix.basic.sql.DBHelper;
import com.cyrarix.perf.DimensionalStorage;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates {@link DBRowMatcher}s for key columns.
 */
public final class RowMatcherFactory {

	/**
	 * With no operators and no values this matcher writes no SQL, binds nothing and reports no
	 * condition, so it restricts no row. It holds no state, so one shared instance serves every
	 * caller.
	 */
	private static final DBRowMatcher ANYTHING = new ComparisonMatcher(new ArrayList<>(), new ArrayList<>());

	private RowMatcherFactory() {
	}

	/**
	 * Matches values between the given bounds; {@link DimensionalStorage#ALL} is no bound.
	 */
	public static DBRowMatcher newRangeMatcher(Object from, Object to) {
		List<String> operators = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		// Equal bounds collapse to one "=" comparison. For example, from=3 and to=3 give one "="
		// bound to 3. from=2 with to=ALL gives only ">=" bound to 2. When both bounds are ALL, no
		// operator is added, and the result behaves like ANYTHING.
		if (from != DimensionalStorage.ALL && from.equals(to)) {
			operators.add("=");
			values.add(from);
		} else {
			if (from != DimensionalStorage.ALL) {
				operators.add(">=");
				values.add(from);
			}
			if (to != DimensionalStorage.ALL) {
				operators.add("<=");
				values.add(to);
			}
		}
		return new ComparisonMatcher(operators, values);
	}

	/**
	 * Matches the given values; an empty array matches nothing.
	 */
	public static DBRowMatcher newInMatcher(Object[] values) {
		return new DBRowMatcher() {
			@Override
			public void createRowMatch(DBHelper dbHelper, StringBuilder sql, String prefix, Loader loader) {
				// Writes one placeholder per value, so three values give "IN (?, ?, ?)" after the
				// prefix.
				sql.append(prefix).append(" IN (");
				for (int n = 0; n < values.length; n++) {
					sql.append(n > 0 ? ", ?" : "?");
				}
				sql.append(')');
			}

			@Override
			public boolean writesCondition(String tableName) {
				// This is true even for an empty array, so the IN clause is always written.
				return true;
			}

			@Override
			public int fillValues(DBHelper dbHelper, PreparedStatement pstm, int pos, Loader loader)
					throws SQLException {
				return store(dbHelper, pstm, pos, loader, values);
			}
		};
	}

	/**
	 * Matches every row.
	 */
	public static DBRowMatcher getAnythingMatcher() {
		return ANYTHING;
	}

	/**
	 * Binds the values at consecutive positions and returns the position after the last one. For
	 * example, pos 4 with two values binds 4 and 5 and returns 6.
	 */
	static int store(DBHelper dbHelper, PreparedStatement pstm, int pos, Loader loader, Object[] values)
			throws SQLException {
		for (Object value : values) {
			loader.store(dbHelper, pstm, pos++, value);
		}
		return pos;
	}

	/**
	 * Compares the column with values, joined by AND.
	 */
	private static final class ComparisonMatcher implements DBRowMatcher {

		private final String[] _operators;

		private final Object[] _values;

		ComparisonMatcher(List<String> operators, List<Object> values) {
			// The two lists are parallel: operator n is compared against value n, and fillValues
			// binds the values in that same order.
			_operators = operators.toArray(new String[0]);
			_values = values.toArray();
		}

		@Override
		public void createRowMatch(DBHelper dbHelper, StringBuilder sql, String prefix, Loader loader) {
			// The operator is appended directly after the prefix with no spaces, for example
			// prefix + ">=" + "?". Two bounds are joined by DBStorage.AND.
			for (int n = 0; n < _operators.length; n++) {
				if (n > 0) {
					sql.append(DBStorage.AND);
				}
				sql.append(prefix).append(_operators[n]).append('?');
			}
		}

		@Override
		public boolean writesCondition(String tableName) {
			// There is no condition only when both bounds were ALL.
			return _values.length > 0;
		}

		@Override
		public int fillValues(DBHelper dbHelper, PreparedStatement pstm, int pos, Loader loader) throws SQLException {
			return store(dbHelper, pstm, pos, loader, _values);
		}
	}
}
