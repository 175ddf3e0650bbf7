package com.cyrarix.perf.db;

import com.cyrarix.basic.sql.DBType;

/**
 * {@link Loader} of identifier ({@link com.cyrarix.basic.TLID}) columns.
 */
public class IdLoader extends ValueLoader {

	/** The single instance. */
	public static final IdLoader INSTANCE = new IdLoader();

	private IdLoader() {
		super(DBType.ID);
	}
}
