package com.cyrarix.basic.sql;

import java.util.Locale;

/**
 * SQL name utilities.
 */
public final class SQLH {

	private SQLH() {
	}

	/**
	 * The database name of a Java-style name: <code>productId</code> becomes
	 * <code>PRODUCT_ID</code>.
	 */
	public static String mangleDBName(String name) {
		return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase(Locale.ROOT);
	}
}
