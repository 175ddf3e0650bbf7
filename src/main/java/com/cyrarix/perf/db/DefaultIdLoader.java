package com.cyrarix.perf.db;

import com.cyrarix.basic.TLID;
import com.cyrarix.basic.sql.DBType;

/**
 * {@link Loader} of optional identifier key columns: a <code>null</code> key is stored as an
 * identifier that no created identifier takes, so that <code>=?</code> matches it.
 */
public class DefaultIdLoader extends DefaultValueLoader {

	/** Created identifiers start at 1. */
	private static final TLID NULL_ID = new TLID(0);

	/** The single instance. */
	public static final DefaultIdLoader INSTANCE = new DefaultIdLoader();

	private DefaultIdLoader() {
		super(DBType.ID, NULL_ID);
	}
}
