package com.cyrarix.knowledge.search;

import java.util.Arrays;
import java.util.List;

/**
 * A condition on the columns of a table: a comparison of a column with a value, or the AND or OR
 * of conditions.
 */
public final class Expression {

	private static final List<String> COMPARISONS = Arrays.asList("=", "<>", "<", "<=", ">", ">=");

	private final String _operator;

	private final String _attribute;

	private final Object _value;

	private final Expression[] _operands;

	private Expression(String operator, String attribute, Object value, Expression[] operands) {
		_operator = operator;
		_attribute = attribute;
		_value = value;
		_operands = operands;
	}

	/**
	 * The comparison of the given column (by its Java name) with the given value.
	 * 
	 * @param operator
	 *        One of <code>=, &lt;&gt;, &lt;, &lt;=, &gt;, &gt;=</code>.
	 */
	public static Expression compare(String attribute, String operator, Object value) {
		if (!COMPARISONS.contains(operator)) {
			throw new IllegalArgumentException("No comparison: " + operator);
		}
		return new Expression(operator, attribute, value, null);
	}

	/**
	 * True when all given expressions are true.
	 */
	public static Expression and(Expression... operands) {
		return new Expression("AND", null, null, operands);
	}

	/**
	 * True when one of the given expressions is true.
	 */
	public static Expression or(Expression... operands) {
		return new Expression("OR", null, null, operands);
	}

	/**
	 * The comparison operator, or <code>AND</code> or <code>OR</code>.
	 */
	public String getOperator() {
		return _operator;
	}

	/**
	 * The Java name of the compared column, <code>null</code> for AND and OR.
	 */
	public String getAttribute() {
		return _attribute;
	}

	/**
	 * The value compared with.
	 */
	public Object getValue() {
		return _value;
	}

	/**
	 * The operands of AND and OR, <code>null</code> for a comparison.
	 */
	public Expression[] getOperands() {
		return _operands;
	}
}
