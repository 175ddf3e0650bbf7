package com.cyrarix.perf.db;

import com.cyrarix.basic.config.PolymorphicConfiguration;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Creates the table of a {@link DBStorage}.
 */
public interface StorageTableSetup {

	/**
	 * Configuration of a {@link StorageTableSetup}.
	 */
	interface Config extends PolymorphicConfiguration<StorageTableSetup> {
		// Only the implementation class.
	}

	/**
	 * Creates the table of the given storage through the given connection.
	 */
	void createTable(DBStorage storage, Connection connection) throws SQLException;
}
