package com.cyrarix.perf.db;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.sql.DBHelper;
import com.cyrarix.basic.sql.DBType;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the table of a {@link DBStorage} with the columns in the order its statements rely on:
 * key columns, entry kind, <code>REV_MAX</code> and <code>REV_MIN</code> (versioned only),
 * <code>SEC_ID</code> (auto identifier only), value columns.
 */
public class DefaultDBTableSetup implements StorageTableSetup {

	/** The name of the column holding the entry kind. */
	public static final String STORAGE_TYPE_COLUMN_NAME = "STORAGE_TYPE";

	/**
	 * Configuration of a {@link DefaultDBTableSetup}.
	 */
	public interface Config extends StorageTableSetup.Config {
		// Only the implementation class.
	}

	/**
	 * Creates a {@link DefaultDBTableSetup}.
	 */
	public DefaultDBTableSetup(InstantiationContext context, Config config) {
		// Nothing to configure.
	}

	@Override
	public void createTable(DBStorage storage, Connection connection) throws SQLException {
		DBHelper dbHelper = storage.getDbHelper();
		List<String> columns = new ArrayList<>();
		for (DBStorage.Config.Column column : storage.getConfig().getKeyColumns()) {
			columns.add(column(dbHelper, column));
		}
		columns.add(column(dbHelper, STORAGE_TYPE_COLUMN_NAME, DBType.STRING, 32, 0, true));
		if (storage.versioned) {
			columns.add(column(dbHelper, DBStorage.REV_MAX_COLUMN, DBType.LONG, 0, 0, true));
			columns.add(column(dbHelper, DBStorage.REV_MIN_COLUMN, DBType.LONG, 0, 0, true));
		}
		if (storage.hasAutoIdentifier()) {
			columns.add(column(dbHelper, DBStorage.SECURITY_ID, DBType.ID, 0, 0, false));
		}
		for (DBStorage.Config.Column column : storage.getConfig().getValueColumns()) {
			columns.add(column(dbHelper, column));
		}
		try (Statement statement = connection.createStatement()) {
			statement.execute("CREATE TABLE " + storage.tblName + " (" + String.join(", ", columns) + ")");
		}
	}

	private static String column(DBHelper dbHelper, DBStorage.Config.Column column) {
		return column(dbHelper, DBStorage.getDBName(column), DBStorage.getDBType(column), DBStorage.getDBSize(column),
			DBStorage.getDBPrecision(column), column.isMandatory());
	}

	private static String column(DBHelper dbHelper, String name, DBType type, int size, int precision,
			boolean mandatory) {
		StringBuilder result = new StringBuilder(dbHelper.columnRef(name)).append(' ');
		dbHelper.appendDBType(result, type, size, precision);
		return mandatory ? result.append(" NOT NULL").toString() : result.toString();
	}
}
