package com.cyrarix.dob.attr;

import com.cyrarix.basic.sql.DBType;

import java.util.Date;

/**
 * The primitive types of stored values, with their default database types.
 */
public enum MOPrimitive {
	/** Character strings. */
	STRING(String.class, DBType.STRING, 254),
	/** Double values. */
	DOUBLE(Double.class, DBType.DOUBLE, 0),
	/** Identifiers. */
	TLID(com.cyrarix.basic.TLID.class, DBType.ID, 0),
	/** Integer values. */
	INTEGER(Integer.class, DBType.INTEGER, 0),
	/** Long values. */
	LONG(Long.class, DBType.LONG, 0),
	/** Days. */
	DATE(Date.class, DBType.DATE, 0);

	private final Class<?> _javaType;

	private final DBType _sqlType;

	private final int _sqlSize;

	MOPrimitive(Class<?> javaType, DBType sqlType, int sqlSize) {
		_javaType = javaType;
		_sqlType = sqlType;
		_sqlSize = sqlSize;
	}

	/**
	 * The primitive type of values of the given class.
	 * 
	 * @throws IllegalArgumentException
	 *         if there is none.
	 */
	public static MOPrimitive getPrimitive(Class<?> type) {
		for (MOPrimitive primitive : values()) {
			if (primitive._javaType == type) {
				return primitive;
			}
		}
		throw new IllegalArgumentException("No primitive type for " + type.getName());
	}

	/**
	 * The default database type.
	 */
	public DBType getDefaultSQLType() {
		return _sqlType;
	}

	/**
	 * The default database size, 0 when the type has none.
	 */
	public int getDefaultSQLSize() {
		return _sqlSize;
	}

	/**
	 * The default database precision, 0 as no type has one.
	 */
	public int getDefaultSQLPrecision() {
		return 0;
	}
}
