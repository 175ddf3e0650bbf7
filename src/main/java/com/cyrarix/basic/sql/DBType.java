package com.cyrarix.basic.sql;

/**
 * The database types of stored values.
 */
public enum DBType {
	/** Character strings. */
	STRING,
	/** Identifiers ({@link com.cyrarix.basic.TLID}). */
	ID,
	/** Double precision floating point numbers. */
	DOUBLE,
	/** 32 bit integers. */
	INTEGER,
	/** 64 bit integers. */
	LONG,
	/** Days. */
	DATE;
}
