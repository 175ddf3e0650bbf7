package com.cyrarix.perf.db;

import com.cyrarix.base.time.DayRange;
import com.cyrarix.base.time.TimeRangeIterator;
import com.cyrarix.basic.ArrayUtil;
import com.cyrarix.basic.ConfigurationError;
import com.cyrarix.basic.IdentifierUtil;
import com.cyrarix.basic.Logger;
import com.cyrarix.basic.StringServices;
import com.cyrarix.basic.TLID;
import com.cyrarix.basic.UnreachableAssertion;
import com.cyrarix.basic.col.MapUtil;
import com.cyrarix.basic.col.TupleFactory;
import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.ConfigurationItem;
import com.cyrarix.basic.config.ConfiguredInstance;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.NamedConfiguration;
import com.cyrarix.basic.config.PolymorphicConfiguration;
import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.basic.config.annotation.Key;
import com.cyrarix.basic.config.annotation.Name;
import com.cyrarix.basic.config.annotation.Nullable;
import com.cyrarix.basic.config.annotation.defaults.ImplementationClassDefault;
import com.cyrarix.basic.config.annotation.defaults.IntDefault;
import com.cyrarix.basic.config.annotation.defaults.ItemDefault;
import com.cyrarix.basic.config.annotation.defaults.NullDefault;
import com.cyrarix.basic.config.annotation.defaults.StringDefault;
import com.cyrarix.basic.sql.CollationHint;
import com.cyrarix.basic.sql.CommitContext;
import com.cyrarix.basic.sql.ConnectionPoolRegistry;
import com.cyrarix.basic.sql.DBHelper;
import com.cyrarix.basic.sql.DBType;
import com.cyrarix.basic.sql.PooledConnection;
import com.cyrarix.basic.sql.SQLH;
import com.cyrarix.dob.IdentifierTypes;
import com.cyrarix.dob.attr.MOPrimitive;
import com.cyrarix.knowledge.search.Expression;
import com.cyrarix.knowledge.service.Revision;
import com.cyrarix.knowledge.service.ThreadLocalCommitable;
import com.cyrarix.knowledge.service.db2.SQLBuilder;
import com.cyrarix.perf.DimUtil;
import com.cyrarix.perf.DimensionFault;
import com.cyrarix.perf.DimensionalException;
import com.cyrarix.perf.DimensionalKey;
import com.cyrarix.perf.DimensionalStorage;
import com.cyrarix.perf.excep.FixedDimensionException;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Storage of multidimensional data in a database table. Each row holds the coordinates (key
 * columns), an entry kind and the stored values. In versioned storages, every row additionally
 * holds the revision range (REV_MIN to REV_MAX) in which it is valid, so that the state at any
 * point in history can be found by searching for rows whose range contains the requested revision.
 */
public class DBStorage extends ThreadLocalCommitable implements DimensionalStorage, ConfiguredInstance<DBStorage.Config> {

	protected static final String SECURITY_ID = "SEC_ID";

	public static final boolean VERSIONED = true;

	/** The version set for current entries. */
	protected static final long CURRENT_VERSION = Long.MAX_VALUE;

	public static final String REV_MIN_COLUMN = "REV_MIN";
	public static final String REV_MAX_COLUMN = "REV_MAX";

	/** The default column name for value column for single value storages. */
	public static final String DEFAULT_VALUE_COLUMN_NAME = "VALUE";

	/** Indicates that query does not care about the order of result. */
	public static final int[] NO_ORDER_BY = null;

	/** @see #appendAnd(StringBuilder, boolean) */
	protected static final String AND = " AND ";

	/** @see #appendAnd(StringBuilder, boolean) */
	protected static final String WHERE = " WHERE ";

	protected static final boolean SKIP_NULL = true;
	
	/** Used in creation methods for "null" product type. */
	static final DBType DEFAULT_DB_TYPE = null;

    /**
     * The default sql precision.
     */
	public static final int DEFAULT_DB_PRECISION = 0;
	
	/**
	 * The default sql size.
	 * 
	 * @see #DEFAULT_DB_PRECISION
	 */
	public static final int DEFAULT_DB_SIZE = 0;
	/** plain name of Table for diagnostics */
	protected final String plainTableName;

	/** tblName is the name of the related table */
	protected final String tblName;

	/**
	 * All value columns.
	 */
	private final Config.Column[] valueColumns;

	/** The database column names of {@link #valueColumns}. */
	private final String[] valueColumnNames;

	/**
	 * The key (aka coordinate) columns of the storage.
	 */
	protected final Config.Column[] keyColumns;

	/**
	 * Java names of the columns.
	 * 
	 * @see #getDimensions()
	 */
	private final String[] keyColumnNames;

	/**
	 * The database names of the fields of the {@link DBStorage#getDimension()}
	 */
	protected final String[] keyDBColumns;

	/**
	 * Loaders for the key columns.
	 */
	protected final Loader[] _keyLoaders;

	private final Loader[] _valueLoaders;

	/** The database column name for the entry kind of the dimensional storage. */
	protected final String _entryKindColumnRef;

	/**
	 * Database reference of the column holding the last revision in which a value is valid.
	 */
	private final String _revisionMaxColumnRef;

	/**
	 * Database reference of the column holding the first revision in which a value is valid.
	 */
	private final String _revisionMinColumnRef;

	private final String _secIDColumnRef;

	/**
	 * Whether the storage is fixed, i.e. must not be modified.
	 */
	protected final boolean fixed;

	/**
	 * The array of TimeRangeIterators
	 */
	protected TimeRangeIterator[] timeRanges;

	/**
	 * The type this storage allows only.
	 */
	protected final Class<?> supportedType;

	/**
	 * This is the select version for single value entries.
	 */
	protected final String selectVersionSQL;

	/**
	 * This is the stored delete version for internal use
	 */
	protected final String deleteSQL;

	/**
	 * This is the update version of this statement for single values.
	 */
	protected final String updateSQL;

	/**
	 * The SQL for outdating a single value.
	 */
	protected final String outdateSQL;

	/**
	 * This is the insert version of this statement for single values.
	 */
	protected final String insertSQL;

	/**
	 * The number of parameters of the insert SQL statement.
	 */
    protected final int _numberInsertParameters;

	/**
	 * This is the select version for value tuples.
	 */
	private final String selectVersionTupleSQL;

	/** The SQL string for updating tuples. */
	private final String updateTupleSQL;

	/**
	 * The SQL for inserting tuple entries.
	 */
	private final String insertTupleSQL;

	/**
	 * Whether entries are versioned by their revision range columns.
	 */
	protected final boolean versioned;

	/**
	 * Size of a key value tuple created by {@link #createKeyValueTuple()}.
	 */
	private final int keyValueTupleSize;

	private boolean autoIdentifier;

	/** The configuration for this instance. */
	private final Config _config;

	/** Creates the table of this storage. */
	private final StorageTableSetup _tableSetup;

	protected static Config.Column createDefaultDoubleValueColumn() {
		return createColumn(DEFAULT_VALUE_COLUMN_NAME, MOPrimitive.DOUBLE);
	}

	protected static Config.Column createDefaultStringValueColumn() {
		return createStringColumn(DEFAULT_VALUE_COLUMN_NAME, 254);
	}

	/**
	 * Creates a {@link Config.Column} list containing the default column for an storage with
	 * {@link Double} values.
	 */
	public static Config.Column[] createSingleDoubleValueColumn() {
		return new Config.Column[] { createDefaultDoubleValueColumn() };
	}

	/**
	 * Creates a {@link Config.Column} list containing the default column for an storage with
	 * {@link String} values.
	 */
	protected static Config.Column[] createSingleStringValueColumn() {
		return new Config.Column[] { createDefaultStringValueColumn() };
	}

	/**
	 * Create a {@link TypedConfiguration} for a {@link DBStorage} without an automatically managed
	 * identifier.
	 */
    public static Config configNoAutoId(Class<? extends DBStorage> storageClass, String connectionPool,
            String aTblName, Config.Column[] keyColumns, Config.Column[] valueColumns, Class<?> aType,
            boolean isFixed, boolean versioned) {
        return config(storageClass, connectionPool, aTblName, keyColumns, valueColumns, aType, isFixed,
				versioned, false);
	}

	/**
	 * Create a {@link TypedConfiguration} for a {@link DBStorage} with {@link Double} values.
	 */
    public static Config configDoubleValue(Class<? extends DBStorage> storageClass, String connectionPool,
            String aTblName, Config.Column[] keyColumns, Config.Column[] valueColumns, boolean isFixed,
            boolean versioned, boolean withAutoIdentifier) {
		return config(storageClass, connectionPool, aTblName, keyColumns, valueColumns, Double.class, isFixed,
			versioned, withAutoIdentifier);
	}

	/**
	 * Create a {@link TypedConfiguration} for a {@link DBStorage} with {@link Double} values
	 * without an automatically managed identifier.
	 */
    public static Config configDoubleValueNoAutoId(Class<? extends DBStorage> storageClass, String connectionPool,
            String aTblName, Config.Column[] keyColumns, Config.Column[] valueColumns, boolean isFixed,
            boolean versioned) {
		return configDoubleValue(storageClass, connectionPool, aTblName, keyColumns, valueColumns, isFixed, versioned,
			false);
	}

	/**
	 * Creates the configuration for a storage.
	 * 
	 * @param storageClass
	 *        The implementation class for the resulting storage.
	 * @param connectionPool
	 *        The name of the connection pool the storage is using.
	 * @param aTblName
	 *        The name of the table the storage is using.
	 * @param keyColumns
	 *        The columns representing the dimension.
	 * @param valueColumns
	 *        The columns respresenting the stored values/value objects.
	 * @param aType
	 *        The allowed type of values for this storage.
	 * @param isFixed
	 *        Whether the dimension is fixed.
	 * @param versioned
	 *        indicates that fixed coordinates (entries) are versioned.
	 * @param withAutoIdentifier
	 *        whether a system identifier is used as secondary key for coordinates.
	 * 
	 * @return The {@link com.cyrarix.basic.config.PolymorphicConfiguration} to configure a
	 *         storage.
	 */
    public static Config config(Class<? extends DBStorage> storageClass, String connectionPool, String aTblName,
            Config.Column[] keyColumns, Config.Column[] valueColumns, Class<?> aType, boolean isFixed,
            boolean versioned, boolean withAutoIdentifier) {
        Config result;
        try {
            result = TypedConfiguration.createConfigItemForImplementationClass(storageClass);
        } catch (ConfigurationException ex) {
            throw new ConfigurationError(ex);
        }
		
		set(result, Config.CONNECTION_POOL, connectionPool);
		set(result, Config.TABLE_NAME, aTblName);
		set(result, Config.VALUE_COLUMNS, Arrays.asList(valueColumns));
		set(result, Config.KEY_COLUMNS, Arrays.asList(keyColumns));
		set(result, Config.TYPE, aType);
		set(result, Config.FIXED_PROPERTY, Boolean.valueOf(isFixed));
		set(result, Config.VERSIONED_PROPERTY, Boolean.valueOf(versioned));
		set(result, Config.AUTO_IDENTIFIER, Boolean.valueOf(withAutoIdentifier));

		return result;
	}

	/**
	 * Create a column for an internal key.
	 */
	public static Config.Column createIdColumn(String name) {
		return createIdColumn(name, false);
	}

	/**
	 * Create a column for a mandatory internal key.
	 */
	public static Config.Column createIdColumnMandatory(String name) {
		return createIdColumn(name, true);
	}

	/**
	 * Create a column for an internal key of the given name.
	 */
	public static Config.Column createIdColumn(String name, boolean mandatory) {
		MOPrimitive referenceType = IdentifierTypes.REFERENCE_MO_TYPE;
		return createColumn(name, referenceType, mandatory, referenceType.getDefaultSQLType(),
			referenceType.getDefaultSQLSize());
	}
	
	/**
	 * Create a {@link String} column.
	 */
	public static Config.Column createStringColumn(String name) {
		return createStringColumn(name, 30);
	}
	
	/**
	 * Create a {@link String} column.
	 */
	public static Config.Column createStringColumn(String name, int dbSize) {
		return createStringColumn(name, false, dbSize);
	}
	
	/**
	 * Create a {@link String} column.
	 */
	public static Config.Column createStringColumn(String name, boolean mandatory, int dbSize) {
		return createColumn(name, MOPrimitive.STRING, mandatory, DBType.STRING, dbSize);
	}

	/**
	 * Create a storage column for persistently storeable data whithout data size constraints.
	 * 
	 * @param aType
	 *        The data type supported by the column.
	 */
	public static Config.Column createColumn(String name, Class<?> aType) {
		return createColumn(name, MOPrimitive.getPrimitive(aType));
	}

	/**
	 * Creates a new column for persistently storeable fields whithout data size constraints.
	 * 
	 * @param type
	 *        The data type supported by this column.
	 */
	public static Config.Column createColumn(String name, MOPrimitive type) {
		return createColumn(name, type, false);
	}

	/**
	 * Creates a new column for persistently storeable fields whithout data size constraints.
	 * 
	 * @param type
	 *        The data type supported by this column.
	 * @param mandatory
	 *        Whether a value in this column is required.
	 */
	public static Config.Column createColumn(String name, MOPrimitive type, boolean mandatory) {
		return createColumn(name, type, mandatory, DEFAULT_DB_TYPE);
	}
	/**
	 * Creates a new column for persistently storeable field.
	 */
	public static Config.Column createColumn(String name, MOPrimitive type, boolean mandatory, DBType dbType) {
		return createColumn(name, type, mandatory, dbType, DEFAULT_DB_SIZE);
	}

	/**
	 * Creates a persistently storeable columns.
	 */
	public static Config.Column createColumn(String name, MOPrimitive type, boolean mandatory, DBType dbType,
			int dbSize) {
		return createColumn(name, type, mandatory, dbType, dbSize, DEFAULT_DB_PRECISION);
	}
	
	/**
	 * Creates a persistently storeable column for the given database type and its size and
	 * precision.
	 * 
	 * @param dbType
	 *        The database type or {@link #DEFAULT_DB_TYPE}, if a default type for the java type is
	 *        to be selected.
	 * @param dbSize
	 *        The size of the SQL type to use or {@link #DEFAULT_DB_SIZE} to use default size.
	 * @param dbPrecision
	 *        The precision of the SQL type to use or {@link #DEFAULT_DB_PRECISION} to use default
	 *        precision.
	 */
	public static Config.Column createColumn(String name, MOPrimitive type, boolean mandatory, DBType dbType,
			int dbSize, int dbPrecision) {
		// Columns created through this overload are binary, so string key columns of this kind are
		// ordered with binary collation in appendOrderBy.
		return createColumn(name, type, mandatory, true, dbType, dbSize, dbPrecision);
	}
	
    public static Config.Column createColumn(String name, MOPrimitive type, boolean mandatory, boolean binary,
			DBType dbType, int dbSize, int dbPrecision) {
		Config.Column result = TypedConfiguration.newConfigItem(Config.Column.class);

		set(result, "name", name);
		set(result, Config.Column.TYPE, type);
		set(result, Config.Column.MANDATORY, Boolean.valueOf(mandatory));
		set(result, Config.Column.BINARY, Boolean.valueOf(binary));

		// Default values are left unset, so the configuration keeps its defaults and getDBType,
		// getDBSize and getDBPrecision derive the value from the column's type.
		if (dbType != DEFAULT_DB_TYPE) {
			set(result, Config.Column.DB_TYPE, dbType);
		}
		if (dbSize != DEFAULT_DB_SIZE) {
			set(result, Config.Column.DB_SIZE, Integer.valueOf(dbSize));
		}
		if (dbPrecision != DEFAULT_DB_PRECISION) {
			set(result, Config.Column.DB_PRECISION, Integer.valueOf(dbPrecision));
		}

		return result;
	}

    private static void set(ConfigurationItem config, String propertyName, Object value) {
        config.update(config.descriptor().getProperty(propertyName), value);
    }

	/**
	 * Creates a new {@link DBStorage}.
	 * 
	 * @param config
	 *        How this instance was configured.
	 * @throws SQLException
	 *         if accessing the database failed
	 */
	public DBStorage(InstantiationContext context, Config config) throws SQLException {
		// The super constructor supplies dbHelper from the pool, so table and column references
		// can only be built after it.
		super(ConnectionPoolRegistry.getConnectionPool(config.getConnectionPool()));
		_config = config;
		_tableSetup = context.getInstance(config.getTableSetup());
		this.plainTableName = config.getTableName();
		this.tblName = dbHelper.tableRef(plainTableName);
		this.valueColumns = columnArray(config.getValueColumns());
		this.valueColumnNames = columnRefs(getDBNames(valueColumns));
		this.autoIdentifier = config.hasAutoIdentifier();

		this._valueLoaders = createLoaders(config.getValueColumns(), false);

		this.keyColumns = columnArray(config.getKeyColumns());
		this.keyColumnNames = getNames(config.getKeyColumns());
		this.keyDBColumns = columnRefs(getDBNames(keyColumns));
		this._keyLoaders = createLoaders(config.getKeyColumns(), true);

		this._entryKindColumnRef = columnRef(DefaultDBTableSetup.STORAGE_TYPE_COLUMN_NAME);
		this._revisionMaxColumnRef = columnRef(REV_MAX_COLUMN);
		this._revisionMinColumnRef = columnRef(REV_MIN_COLUMN);
		this._secIDColumnRef = columnRef(SECURITY_ID);

		this.supportedType = config.getType();
		this.fixed = config.isFixed();
		this.versioned = config.isVersioned();

		selectVersionSQL = createSelectSQL();
		selectVersionTupleSQL = createSelectTupleSQL();
		updateSQL = createUpdateSQL();
		updateTupleSQL = createUpdateTupleSQL();
		deleteSQL = createDeleteSQL();
		if (!config.isVersioned()) {
			outdateSQL = null;
		} else {
			outdateSQL = createOutdateSQL();
		}
		// Fixed storages reject every write in checkFixed, so no insert statements are built and
		// insertSQL stays null.
		if (!fixed) {
			insertSQL = createInsertSQL();
            _numberInsertParameters = getNumberInsertParameters();
			insertTupleSQL = createInsertTupleSQL();
		} else {
			insertSQL = null;
            _numberInsertParameters = 0;
			insertTupleSQL = null;
		}

		// Example: 2 key columns and 3 value columns give 2 + 1 + 3 = 6; the extra slot is the
		// entry kind.
		keyValueTupleSize = getDimension() + 1 + getValueColumnCount();
	}

	static Config.Column[] columnArray(List<Config.Column> columns) {
		return columns.toArray(new Config.Column[columns.size()]);
	}

	private Loader[] createLoaders(List<Config.Column> columns, boolean isKey) throws SQLException {
		Loader[] loaders = new Loader[columns.size()];
		for (int n = 0, cnt = columns.size(); n < cnt; n++) {
			Config.Column column = columns.get(n);
			MOPrimitive type = column.getType();
			Loader loader;
			if (type == MOPrimitive.TLID) {
				if (isKey && !column.isMandatory()) {
					loader = DefaultIdLoader.INSTANCE;
				} else {
					loader = IdLoader.INSTANCE;
				}
			} else {
				// For key columns the dialect may define a placeholder that is stored instead of
				// null. Key filters compare with "=?", and in SQL a NULL column never matches
				// that. Value columns always get a plain loader.
				Object defaultValue = getSQLDialect().getNullPlaceholder(type.getDefaultSQLType());
				if (isKey && defaultValue != null) {
					loader = DefaultValueLoader.newDefaultValueLoader(DBStorage.getDBType(column), defaultValue);
				} else {
					loader = ValueLoader.newValueLoader(getDBType(column));
				}
			}
			loaders[n] = loader;
		}
		return loaders;
	}

	/**
	 * The parameters with which this instance was created.
	 */
	@Override
	public Config getConfig() {
		return _config;
	}

	/** the name of the column in the underlying DB-table */
	public static String getDBName(Config.Column column) {
		String explicitDBName = column.getDBNameOrDefault();
		if (!StringServices.isEmpty(explicitDBName)) {
			return explicitDBName;
		}

		return SQLH.mangleDBName(column.getName());
	}

	/** The SQL-type which is defined for the given column in the DB-table */
	protected static DBType getDBType(Config.Column column) {
		DBType explicitDBType = column.getDBTypeOrNull();
		if (explicitDBType != DEFAULT_DB_TYPE) {
			return explicitDBType;
		}
		return column.getType().getDefaultSQLType();
	}

	protected static int getDBSize(Config.Column column) {
		int explicitDBSize = column.getDBSizeOrDefault();
		if (explicitDBSize != DEFAULT_DB_SIZE) {
			return explicitDBSize;
		}
		return column.getType().getDefaultSQLSize();
	}

	protected static int getDBPrecision(Config.Column column) {
		int explicitDBPrecision = column.getDBPrecisionOrDefault();
		if (explicitDBPrecision != DEFAULT_DB_PRECISION) {
			return explicitDBPrecision;
		}
		return column.getType().getDefaultSQLPrecision();
	}

	/** Returns the dimension in which this storage stores its data. */
	protected final int getDimension() {
		return keyColumns.length;
	}

	 /**
	 * Returns the names of all columns in the given list.
	 */
	private static String[] getNames(List<Config.Column> columns) {
		String[] result = new String[columns.size()];
		for (int n = 0, cnt = columns.size(); n < cnt; n++) {
			result[n] = columns.get(n).getName();
		}
		return result;
	}

	private static String[] getDBNames(Config.Column[] columns) {
		String[] result = new String[columns.length];
		for (int n = 0, cnt = columns.length; n < cnt; n++) {
			result[n] = DBStorage.getDBName(columns[n]);
		}
		return result;
	}

	private final String[] columnRefs(String... columnNames) {
		int length = columnNames.length;
		String[] result = new String[length];
		for (int n = 0; n < length; n++) {
			result[n] = columnRef(columnNames[n]);
		}
		return result;
	}

	private final String columnRef(String columnName) {
		return dbHelper.columnRef(columnName);
	}

	/**
	 * Creates the SQL statement to store a single value.
	 */
	private String createInsertSQL() {
		StringBuilder sql = new StringBuilder(128);
		sql.append("INSERT INTO ");
		sql.append(tblName);

		sql.append(" (");

		appendKeyColumns(sql); /* get the col names from the dimension */

		sql.append(", ").append(_entryKindColumnRef);
		appendVersionColumns(sql);
		sql.append(", ");
		appendIdentifierColumns(sql);
		sql.append(getMainValueColumnName());
		sql.append(") VALUES (");
		// VALUES follows the column list: key coordinates and entry kind as parameters, REV_MAX as
		// the literal CURRENT_VERSION, REV_MIN as a parameter, the identifier if auto identified,
		// then the main value. Only the main value column is written; further value columns are
		// left to the table.
		for (int n = 0, cnt = getDimension() + 1; n < cnt; n++) {
			sql.append("?, ");
		}
		if (versioned ) {
			sql.append(CURRENT_VERSION);
			sql.append(", ");
			sql.append("?, ");
		}
		if (hasAutoIdentifier()) {
			sql.append("?, ");
		}
		sql.append('?').append(')');
		return sql.toString();
	}

	/**
     * Returns the required number of parameters for the insert SQL statement generated by
     * {@link #createInsertSQL}.
     * 
     * @return The number of parameters for the generated SQL statement.
	 */
    private int getNumberInsertParameters() {
		// Must mirror createInsertSQL: key coordinates plus entry kind, REV_MIN if versioned
		// (REV_MAX is a literal), the identifier if auto identified, and the main value. Example:
		// 2 key columns, versioned, auto identified: 2 + 1 + 1 + 1 + 1 = 6.
		int result = getDimension() + 1;
		if (versioned) {
			result++;
		}
		if (hasAutoIdentifier()) {
			result++;
		}
		result++;
		return result;
	}

	/**
	 * Creates the SQL statement to init a new tuple.
	 */
	private String createInsertTupleSQL() {
		StringBuilder sql = new StringBuilder(256);
		sql.append("INSERT INTO ");
		sql.append(tblName);

        sql.append(" (");
        
		appendKeyColumns(sql);

		sql.append(", ").append(_entryKindColumnRef);
		appendVersionColumns(sql);
		sql.append(", ");
		appendIdentifierColumns(sql);

		appendValueColumns(sql);

		sql.append(") VALUES (");

		for (int n = 0, cnt = getDimension() + 1; n < cnt; n++) {
			sql.append("?, ");
		}
		if (this.versioned) {
			sql.append(CURRENT_VERSION);
			sql.append(", ");
			sql.append("?, ");
		}

		if (hasAutoIdentifier()) {
			sql.append("?, ");
		}

		for (int n = 0, cnt = getValueColumnCount(); n < cnt; n++) {
			if (n > 0) {
				sql.append(", ");
			}
			sql.append('?');
		}

		sql.append(')');
		return sql.toString();
	}

	/**
	 * Creates the SQL statement to update a single value.
	 */
	private String createUpdateSQL() {
		StringBuilder update = new StringBuilder(128);
		update.append("UPDATE ").append(tblName).append(" SET ");

		update.append(getMainValueColumnName());
		update.append("=?");
		
		boolean hasCondition = false;
		// In a versioned storage only the current row written in this commit is updated (REV_MAX =
		// CURRENT_VERSION and REV_MIN = ?), so rows seen by earlier revisions are never changed.
		// Parameters: value, key coordinates, entry kind, commit number.
		hasCondition = appendKeyFilter(update, hasCondition);
		hasCondition = appendEntryKindFilter(update, hasCondition);
		hasCondition = appendCurrentVersionSearch(update, hasCondition);
		hasCondition = appendCurrentCommitSearch(update, hasCondition);
		return update.toString();
	}

	/**
	 * SQL for deleting a tuple.
	 */
	private String createDeleteSQL() {
		StringBuilder delete = new StringBuilder(128);
		appendDeleteSQL(delete);
		boolean hasCondition = false;
		// In a versioned storage only rows written in the current commit can be deleted; older
		// rows are outdated instead.
		hasCondition = appendKeyFilter(delete, hasCondition);
		hasCondition = appendEntryKindFilter(delete, hasCondition);
		hasCondition = appendCurrentCommitSearch(delete, hasCondition);
		return delete.toString();
	}

	/**
	 * Creates the SQL statement to select a single value.
	 */
	private String createSelectSQL() {
		StringBuilder select = new StringBuilder(64 + (keyDBColumns.length << 5));
		select.append("SELECT ");
		appendIdentifierColumns(select);
		select.append(getMainValueColumnName());
		select.append(" FROM ").append(tblName);

		boolean hasCondition = false;
		hasCondition = appendKeyFilter(select, hasCondition);
		hasCondition = appendEntryKindFilter(select, hasCondition);
		hasCondition = appendVersionSearch(select, hasCondition);
		return select.toString();
	}

	/**
	 * SQL for loading a tuple.
	 */
	private String createSelectTupleSQL() {
		StringBuilder select = new StringBuilder(128);
		select.append("SELECT ");
		appendIdentifierColumns(select);
		appendValueColumns(select);
		select.append(" FROM ");
		select.append(tblName);
		
		boolean hasCondition = false;
		hasCondition = appendKeyFilter(select, hasCondition);
		hasCondition = appendEntryKindFilter(select, hasCondition);
		hasCondition = appendVersionSearch(select, hasCondition);
		return select.toString();
	}
	
	/**
	 * Creates the SQL statement to update a value tuple.
	 */
	private String createUpdateTupleSQL() {
		StringBuilder update = new StringBuilder(128);
		update.append("UPDATE ");
		update.append(tblName);
		update.append(" SET ");

		for (int n = 0, cnt = getValueColumnCount(); n < cnt; n++) {
			if (n > 0) {
				update.append(", ");
			}
			update.append(getValueColumnName(n));
			update.append("=?");
		}
		update.append('\n');

		boolean hasCondition = false;
		hasCondition = appendKeyFilter(update, hasCondition);
		hasCondition = appendEntryKindFilter(update, hasCondition);
		hasCondition = appendCurrentVersionSearch(update, hasCondition);
		hasCondition = appendCurrentCommitSearch(update, hasCondition);
		return update.toString();
	}

	
	/**
	 * Creates the SQL for outdating rows.
	 */
	private String createOutdateSQL() {
		StringBuilder update = new StringBuilder(128);
		appendOutdateSQL(update);
		boolean hasCondition = false;
		hasCondition = appendKeyFilter(update, hasCondition);
		hasCondition = appendEntryKindFilter(update, hasCondition);
		hasCondition = appendCurrentVersionSearch(update, hasCondition);
		// Only rows with REV_MIN below the current commit are outdated, which keeps REV_MAX >=
		// REV_MIN afterwards. A row created in this commit would otherwise get REV_MAX = commit -
		// 1, below its own REV_MIN, and be visible in no revision at all.
		hasCondition = appendHistoricRevisionSearch(update, hasCondition);
		return update.toString();
	}

	/**
	 * The DELETE part of {@link #deleteSQL}.
	 */
	protected final void appendDeleteSQL(StringBuilder sql) {
		sql.append("DELETE FROM ").append(tblName);
	}

	/**
	 * The UPDATE part of {@link #outdateSQL}.
	 */
	protected final void appendOutdateSQL(StringBuilder sql) {
		sql.append("UPDATE ").append(tblName).append(" SET ");
		sql.append(_revisionMaxColumnRef);
		sql.append("=?");
	}

	/**
	 * The number of additional columns which are filled by
	 * {@link #appendVersionColumns(StringBuilder)} and
	 * {@link #setRevisionInformation(PreparedStatement, int, CommitContext)}.
	 */
	protected int getVersioningColumnCount() {
		// Two columns are written, but setRevisionInformation binds only one parameter, because
		// REV_MAX is always the literal CURRENT_VERSION.
		return versioned ? 2 : 0;
	}
	
	/**
	 * The columns to insert for the current revision. The fields are the ones which are used in
	 * {@link #setRevisionInformation(PreparedStatement, int, CommitContext)}.
	 */
	protected final void appendVersionColumns(StringBuilder sql) {
		if (versioned) {
			sql.append(", ").append(_revisionMaxColumnRef).append(", ").append(_revisionMinColumnRef);
		}
	}

	/**
	 * Sets the current revisions to the given {@link PreparedStatement}.
	 * 
	 * @see #appendVersionColumns(StringBuilder)
	 * @return The offset behind the last consumed entry.
	 */
	protected final int setRevisionInformation(PreparedStatement pstm, int offset, CommitContext commitContext)
			throws SQLException {
		// Binds the commit number to the one REV_MIN placeholder. In inserts it is the new row's
		// first revision. In update, delete and outdate statements it selects rows written in this
		// commit (REV_MIN = ?) or before it (REV_MIN < ?). Unversioned storages bind nothing here.
		if (versioned) {
			pstm.setLong(offset++, commitContext.getCommitNumber());
		}
		return offset;
	}

	/**
	 * The closing revision is one below the current commit, so an outdated row and the row
	 * inserted in this commit never share a revision. Example: in commit 42 rows are closed at
	 * REV_MAX 41, and a read at revision 41 still sees the old value.
	 */
	private int setLastRevisionInformation(PreparedStatement outdateStmt, int offset, CommitContext writeCache)
			throws SQLException {
		outdateStmt.setLong(offset++, writeCache.getCommitNumber() - 1);
		return offset;
	}

	/**
	 * Adds the vector condition to the given SQL.
	 * 
	 * @param select
	 *        Must be a String Buffer at the end of the WHERE part.
	 * @param hasCondition
	 *        Whether WHERE-Part exists
	 */
	protected final boolean appendKeyFilter(StringBuilder select, boolean hasCondition) {
		for (int n = 0, cnt = getDimension(); n < cnt; n++) {
			hasCondition = appendAnd(select, hasCondition);

			select.append(keyDBColumns[n]);
			select.append("=?");
		}
		return hasCondition;
	}

	/**
	 * Appends {@link #WHERE} before the first condition and {@link #AND} before further ones.
	 * 
	 * @param sql
	 *        The currently constructed SQL which will get the new condition.
	 * @param hasCondition
	 *        Whether the condition <code>sql</code> was completed.
	 * @return Whether a condition is appended now.
	 */
	protected final boolean appendAnd(StringBuilder sql, boolean hasCondition) {
		if (hasCondition) {
			sql.append(AND);
		} else {
			sql.append(WHERE);
			hasCondition = true;
		}
		return hasCondition;
	}

	/**
	 * Appends a filter for a partial coordinate <code>aVector</code>.
	 * 
	 * @param sql
	 *        The currently constructed SQL which will get the new condition.
	 * @param aVector
	 *        The partial coordinate.
	 * @param hasCondition
	 *        Whether the condition <code>sql</code> was completed.
	 * @return Whether a condition is appended now.
	 */
	protected final boolean appendPartialKeyFilter(StringBuilder sql, Object[] aVector, boolean hasCondition) {
		for (int n = 0, cnt = getDimension(); n < cnt; n++) {
			Object coordinate = aVector[n];
			// ALL coordinates add no condition; setNonNullVector skips the same coordinates when
			// binding.
			if (coordinate != DimensionalStorage.ALL) {
				hasCondition = appendAnd(sql, hasCondition);
				sql.append(keyDBColumns[n]);
				sql.append("=?");
			}
		}
		return hasCondition;
	}

	/**
	 * Add a selection for the entry kind to the given Condition.
	 * 
	 * @param sql
	 *        The currently constructed SQL which will get the new condition.
	 * @param hasCondition
	 *        Whether the condition <code>sql</code> was completed.
	 * @return Whether a condition is appended now.
	 */
	protected final boolean appendEntryKindFilter(StringBuilder sql, boolean hasCondition) {
		hasCondition = appendAnd(sql, hasCondition);
		sql.append(_entryKindColumnRef);
		sql.append("=?");
		return hasCondition;
	}

	/**
	 * Creates the version search condition (REV_MIN &lt;= revision &lt;= REV_MAX).
	 * 
	 * @param sql
	 *        The currently constructed SQL which will get the new condition.
	 * @param hasCondition
	 *        Whether the condition <code>sql</code> was completed.
	 * @return Whether a condition is appended now.
	 */
	protected final boolean appendVersionSearch(StringBuilder sql, boolean hasCondition) {
		if (versioned) {
			hasCondition = appendAnd(sql, hasCondition);
			// A row is visible at revision r when REV_MIN <= r <= REV_MAX. Example: REV_MIN 5 and
			// REV_MAX 9 is found for revisions 5 to 9. A current row has REV_MAX Long.MAX_VALUE
			// and is found for every revision from its REV_MIN on.
			sql.append(_revisionMaxColumnRef).append(">=?");
			sql.append(AND);
			sql.append(_revisionMinColumnRef).append("<=?");
		}

		return hasCondition;
	}

	/**
	 * Creates the version search condition to search in current entries.
	 * 
	 * @param sql
	 *        The currently constructed SQL which will get the new condition.
	 * @param hasCondition
	 *        Whether the condition <code>sql</code> was completed.
	 * @return Whether a condition is appended now.
	 */
	protected final boolean appendCurrentVersionSearch(StringBuilder sql, boolean hasCondition) {
		return appendCurrentVersionSearchPrefixed(sql, null, hasCondition);
	}

	/**
	 * Creates the version search condition to search in current entries.
	 * 
	 * @param sql
	 *        The currently constructed SQL which will get the new condition.
	 * @param tablePrefix
	 *        Prefix to prepend to the search condition (e.g. to differentiate between multiple
	 *        tables) or <code>null</code> for no prefix.
	 * @param hasCondition
	 *        Whether the condition <code>sql</code> was completed.
	 * @return Whether a condition is appended now.
	 */
	protected final boolean appendCurrentVersionSearchPrefixed(StringBuilder sql, String tablePrefix,
			boolean hasCondition) {
		if (versioned) {
			hasCondition = appendAnd(sql, hasCondition);
			if (tablePrefix != null) {
				sql.append(tablePrefix);
			}
			sql.append(_revisionMaxColumnRef);
			sql.append('=').append(CURRENT_VERSION);
		}

		return hasCondition;
	}

	/**
	 * A condition selecting for the current commit.
	 * 
	 * @param sql
	 *        The currently constructed SQL which will get the new condition.
	 * @param hasCondition
	 *        Whether the condition <code>sql</code> was completed.
	 * @return Whether now a filter was appended.
	 */
	protected final boolean appendCurrentCommitSearch(StringBuilder sql, boolean hasCondition) {
		return appendCurrentCommitSearchPrefixed(sql, null, hasCondition);
	}

	/**
	 * A condition selecting for the current commit.
	 * 
	 * @param sql
	 *        The currently constructed SQL which will get the new condition.
	 * @param tablePrefix
	 *        Prefix to prepend to the search condition (e.g. to differentiate between multiple
	 *        tables) or <code>null</code> for no prefix.
	 * @param hasCondition
	 *        Whether the condition <code>sql</code> was completed.
	 * @return Whether now a filter was appended.
	 */
	protected final boolean appendCurrentCommitSearchPrefixed(StringBuilder sql, String tablePrefix,
			boolean hasCondition) {
		if (versioned) {
			hasCondition = appendAnd(sql, hasCondition);
			if (tablePrefix != null) {
				sql.append(tablePrefix);
			}
			sql.append(_revisionMinColumnRef);
			sql.append("=?");
		}

		return hasCondition;
	}

	/**
	 * A condition selecting for historic entries.
	 * 
	 * @param sql
	 *        The currently constructed SQL which will get the new condition.
	 * @param hasCondition
	 *        Whether the condition <code>sql</code> was completed.
	 */
	protected final boolean appendHistoricRevisionSearch(StringBuilder sql, boolean hasCondition) {
		return appendHistoricRevisionSearchPrefixed(sql, null, hasCondition);
	}

	/**
	 * A condition selecting for historic entries.
	 * 
	 * @param sql
	 *        The currently constructed SQL which will get the new condition.
	 * @param tablePrefix
	 *        Prefix to prepend to the search condition (e.g. to differentiate between multiple
	 *        tables) or <code>null</code> for no prefix.
	 * @param hasCondition
	 *        Whether the condition <code>sql</code> was completed.
	 */
	protected final boolean appendHistoricRevisionSearchPrefixed(StringBuilder sql, String tablePrefix,
			boolean hasCondition) {
		if (versioned) {
			hasCondition = appendAnd(sql, hasCondition);
			if (tablePrefix != null) {
				sql.append(tablePrefix);
			}
			sql.append(_revisionMinColumnRef);
			sql.append("<?");
		}
		return hasCondition;
	}

	/**
	 * Sets the revision parameters to the given {@link PreparedStatement}. This method is used with
	 * {@link #appendVersionSearch(StringBuilder, boolean)}.
	 * 
	 * @param pstmt
	 *        The {@link PreparedStatement} in which the arguments are to be set.
	 * @param offset
	 *        The parameters index.
	 * @param requestedRevision
	 *        The revision for which the values are to be loaded.
	 * @return The parameter index to continue in.
	 */
	protected final int setVersionArguments(PreparedStatement pstmt, int offset, long requestedRevision)
			throws SQLException {
		if (versioned) {
			// The same revision fills both bounds, in the order REV_MAX >= ? then REV_MIN <= ?.
			pstmt.setLong(offset++, requestedRevision);
			pstmt.setLong(offset++, requestedRevision);
		}
		return offset;
	}

	/**
	 * Outdates the current row at the given position.
	 * 
	 * @param vector
	 *        The position in the dimension, whose value has to be outdated.
	 * @return <code>true</code> if a row was updated because the commit range changed
	 * @throws SQLException
	 *         if an exception occurred
	 */
	protected final boolean outdateRow(CommitContext writeCache, Object[] vector) throws SQLException {
		assert versioned;

		// Parameters follow clause order: the new REV_MAX of the SET part, then key coordinates
		// and entry kind, then the commit number for REV_MIN < ?. The result is true when a row
		// was closed.
		try (PreparedStatement outdateStmt = writeCache.getConnection().prepareStatement(outdateSQL)) {
			int offset = 1;
			offset = setLastRevisionInformation(outdateStmt, offset, writeCache);
			offset = setVector(outdateStmt, vector, offset, DimUtil.STORAGE_VALUE);
			offset = setRevisionInformation(outdateStmt, offset, writeCache);
			return outdateStmt.executeUpdate() > 0;
		}
	}

	/**
	 * Tries to delete a row specified by the given key value.
	 * 
	 * @param vector
	 *        The position in the dimension, which should be deleted.
	 * @return <code>true</code> if a row was deleted
	 * @throws SQLException
	 *         if an exception occured
	 */
	protected final boolean deleteRow(CommitContext writeCache, Object[] vector) throws SQLException {
		try (PreparedStatement deleteStmt = writeCache.getConnection().prepareStatement(deleteSQL)) {
			int offset = 1;
			offset = setVector(deleteStmt, vector, offset, DimUtil.STORAGE_VALUE);
			offset = setRevisionInformation(deleteStmt, offset, writeCache);
			return deleteStmt.executeUpdate() == 1;
		}
	}

	@Override
	public String getName() {
		return getClass().getName();
	}

	@Override
	public int getNumDimensions() {
		return getDimension();
	}

	/**
	 * Names of the columns (in Java Style)
	 */
	@Override
	public String[] getDimensions() {
		return keyColumnNames;
	}

	/**
	 * Creates a TimeRangeIterator for the given array which is <code>null</code> in one dimension.
	 * The position of <code>null</code> in the array indicates by which dimension the iterator has
	 * to iterate.
	 * 
	 * @param vector
	 *        -- Vector with ONE <code>null</code> field.
	 * @return -- A TimeRangeIterator fitting e given Vector or <code>null</code> if the vector does
	 *         not contain <code>null</code> or is too big or small
	 * @throws DimensionalException
	 *         if the iterator can not be provided
	 */
	@Override
	public TimeRangeIterator getTimeRangeIterator(Object[] vector) throws DimensionalException {
		if (timeRanges != null) {
			// The position of the null coordinate selects the iterator.
			int dimension = DimUtil.nullPos(vector);
			assert timeRanges.length == getDimension() : "Wrong setup of timeRanges";
			TimeRangeIterator iter = dimension < 0 ? null : timeRanges[dimension];
			if (iter != null) {
				try {
					// Each caller gets a clone and iterates independently of the stored iterator.
					// A failed clone is logged and yields null.
					return (TimeRangeIterator) iter.clone();
				} catch (CloneNotSupportedException cnsx) {
					Logger.error("Failed to clone " + iter, cnsx, this);
				}
			}
		}
		return null;
	}

	/**
	 * Only checks Dimension, but not normality of null.. Needed by extenders
	 */
	protected boolean assertDimensions(Object[] vector) {
		return true;
	}

	/**
	 * {@inheritDoc} {@link #getValueAt(Object[], Revision) Getting a value} for
	 * {@link Revision#CURRENT} revision.
	 */
	@Override
	public final Object getValueAt(Object[] vector) throws DimensionFault {
		return getValueAt(vector, Revision.CURRENT);
	}

	/**
	 * Tries to resolve the security identifier.
	 * 
	 * @return The {@link TLID} or <code>null</code>, if not auto identified.
	 * @throws DimensionFault
	 *         If the vector is broken.
	 * @implNote Uses the connection of the current write cache, if one exists, otherwise a read
	 *           connection.
	 */
	public final TLID getIdentifier(Object[] vector) throws DimensionFault {
		if (hasAutoIdentifier()) {
			assert assertDimensions(vector);
			CommitContext theContext = getWriteCacheIfExists();
			// With an open write cache its connection is used, so identifiers of rows inserted but
			// not yet committed are found.
			if (theContext != null) {
				return (TLID) internalGetValueAndIdentifier(theContext.getConnection(), vector,
					getCommitNo(Revision.CURRENT))[1];
			} else {
				PooledConnection readConnection = borrowReadConnection();
				try {
					return (TLID) internalGetValueAndIdentifier(readConnection, vector, getCommitNo(Revision.CURRENT))[1];
				} finally {
					releaseReadConnection(readConnection);
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * In addition to the semantics of {@link #getValueAt(Object[])}, the revision is considered,
	 * i.e. we get the values for an older state of the database.
	 */
	public Object getValueAt(Object[] vector, Revision requestedRevision) throws DimensionFault {
		assert assertDimensions(vector);
		PooledConnection readConnection = borrowReadConnection();
		try {
			return internalGetValue(readConnection, vector, getCommitNo(requestedRevision));
		} finally {
			releaseReadConnection(readConnection);
		}
	}

    protected final Object internalGetValue(Connection connection, Object[] vector, long requestedRevision)
            throws DimensionFault {
        try {
            try (PreparedStatement pstm = connection.prepareStatement(selectVersionSQL)) {
                int offset = 1;
                offset = setVector(pstm, vector, offset, DimUtil.STORAGE_VALUE);
                offset = setVersionArguments(pstm, offset, requestedRevision);
                try (ResultSet res = pstm.executeQuery()) {
                    if (res.next()) {
                        // Column 1 holds the identifier in auto identified storages, which moves
                        // the value to column 2.
                        return getDataValue(getMainValueColumnIndex(), res, hasAutoIdentifier() ? 2 : 1);
                    } else {
                        return null;
                    }
                }
            }
        } catch (SQLException sqx) {
            throw new DimensionFault(sqx);
        }
    }

	protected final Object[] internalGetValueAndIdentifier(Connection connection, Object[] vector,
			long requestedRevision) throws DimensionFault {
		Object[] theValue = new Object[2];
		try {
		    try (PreparedStatement pstm = connection.prepareStatement(selectVersionSQL)) {
		        int offset = 1;
		        offset = setVector(pstm, vector, offset, DimUtil.STORAGE_VALUE);
		        offset = setVersionArguments(pstm, offset, requestedRevision);
		        try (ResultSet res = pstm.executeQuery()) {
		            if (res.next()) {
		                if (hasAutoIdentifier()) {
		                    theValue[0] = getDataValue(getMainValueColumnIndex(), res, 2);
		                    theValue[1] = IdentifierUtil.getId(res, 1);
		                } else {
		                    theValue[0] = getDataValue(getMainValueColumnIndex(), res, 1);
		                }
		            }
		        }
		    }
			return theValue;
		} catch (SQLException sqx) {
			// fatal, can't say retry
			throw new DimensionFault(sqx);
		}
	}

	@Override
	public boolean setValueAt(Object[] vector, Object newValue) throws DimensionalException {
		checkFixed(vector);
		try {
			CommitContext writeCache = getWriteCache();
			if (newValue == null) {
				return deleteValue(writeCache, vector);
			}
			// Reads through the write connection with CURRENT_VERSION, so changes made earlier in
			// the same commit are seen.
			Object[] currentValueAndVersion =
				internalGetValueAndIdentifier(writeCache.getConnection(), vector, CURRENT_VERSION);
			Object currentValue = currentValueAndVersion[0];
			boolean isUpdate = currentValue != null;
			if (isUpdate) {
				// An equal value writes nothing, so no new revision row is created for a
				// non-change.
				if (currentValue.equals(newValue)) {
					// update wont do anything
					return false;
				}
				if (!versioned) {
					return updateRow(writeCache, vector, newValue);
				} else {
					// In a versioned storage the old row is closed, not overwritten. It gets
					// REV_MAX = commit number - 1, and a new row with REV_MIN = commit number is
					// inserted below. Outdating only hits rows with REV_MIN below the current
					// commit. So if the current row was itself written in this commit, nothing is
					// outdated and that row is updated in place instead. Example: a row from
					// commit 12 changed in commit 17 becomes valid 12..16, and the new row is
					// valid from 17 on. A second change in commit 17 updates the 17.. row.
					boolean success = outdateRow(writeCache, vector);
					if (!success) {
						return updateRow(writeCache, vector, newValue);
					}
				}
			}
			TLID identifier;
			if (autoIdentifier) {
				// A changed value keeps the identifier of the row it replaces, so the identifier
				// stays the same across revisions. Only a coordinate without a current row gets a
				// fresh one.
				if (isUpdate) {
					identifier = (TLID) currentValueAndVersion[1];
					assert identifier != null : "identifier expected in auto identifier storages.";
				} else {
					identifier = writeCache.createID();
				}
			} else {
				identifier = null;
			}
			return insertRow(writeCache, vector, newValue, identifier);
		} catch (SQLException ex) {
			throw new DimensionFault(ex);
		}
	}

	private boolean deleteValue(CommitContext writeCache, Object[] vector) throws SQLException {
		// Versioned storages first close the current row. Only when nothing was outdated, because
		// the row was written in this commit, is it deleted. The result is false when no row was
		// touched at all.
		if (versioned) {
			boolean success = outdateRow(writeCache, vector);
			if (success) {
				return true;
			}
		}
		return deleteRow(writeCache, vector);
	}

	/**
	 * Updates the main value of the row created in the current commit.
	 */
	private boolean updateRow(CommitContext writeCache, Object[] vector, Object newValue) throws SQLException {
		try (PreparedStatement updateStmt = writeCache.getConnection().prepareStatement(updateSQL)) {
			int offset = 1;
			setDataValue(getMainValueColumnIndex(), updateStmt, offset++, newValue);

			offset = setVector(updateStmt, vector, offset, DimUtil.STORAGE_VALUE);
			offset = setRevisionInformation(updateStmt, offset, writeCache);
			return updateStmt.executeUpdate() == 1;
		}
	}

	/**
	 * Updates the value tuple of the row created in the current commit.
	 */
	private boolean updateTupleRow(CommitContext writeCache, Object[] vector, StorageTuple newValue)
			throws SQLException {
		try (PreparedStatement updateStmt = writeCache.getConnection().prepareStatement(updateTupleSQL)) {
			int offset = 1;
			offset = newValue.store(this, updateStmt, offset);

			offset = setVector(updateStmt, vector, offset, DimUtil.STORAGE_VALUE);
			offset = setRevisionInformation(updateStmt, offset, writeCache);
			return updateStmt.executeUpdate() == 1;
		}
	}

	protected final boolean insertRow(CommitContext writeCache, Object[] vector, Object newValue, TLID identifier)
			throws SQLException {
		try (PreparedStatement insertStmt = writeCache.getConnection().prepareStatement(insertSQL)) {
			int offset = setVector(insertStmt, vector, 1, DimUtil.STORAGE_VALUE);

			offset = setRevisionInformation(insertStmt, offset, writeCache);

			if (hasAutoIdentifier()) {
				dbHelper.setFromJava(insertStmt, identifier, offset++, DBType.ID);
			}

			setDataValue(getMainValueColumnIndex(), insertStmt, offset, newValue);
			return insertStmt.executeUpdate() == 1;
		}
	}

	private boolean insertTupleRow(CommitContext writeCache, Object[] vector, StorageTuple newValue, TLID identifier)
			throws SQLException {
		try (PreparedStatement insertStmt = writeCache.getConnection().prepareStatement(insertTupleSQL)) {
			int offset = setVector(insertStmt, vector, 1, DimUtil.STORAGE_VALUE);

			offset = setRevisionInformation(insertStmt, offset, writeCache);

			if (hasAutoIdentifier()) {
				dbHelper.setFromJava(insertStmt, identifier, offset++, DBType.ID);
			}

			offset = newValue.store(this, insertStmt, offset);
			return insertStmt.executeUpdate() == 1;
		}
	}

	/**
	 * Clears the values matching the given vector, where each wildcard dimension is restricted by a
	 * lower and upper boundary in <code>aRange</code>.
	 */
	public final int clearValues(Object[] vector, Object... aRange) throws DimensionalException {
		checkFixed(vector);
		try {
			boolean hasKeyCondition = false;
			StringBuilder keySearchSQL = new StringBuilder();
			int wildcardDimensions = 0;
			for (int n = 0, cnt = getDimension(); n < cnt; n++) {
				String keyColumn = keyDBColumns[n];
				if (vector[n] != DimensionalStorage.ALL) {
					// dimension is not part of wildcard set
					hasKeyCondition = appendAnd(keySearchSQL, hasKeyCondition);
					keySearchSQL.append(keyColumn);
					keySearchSQL.append("=?");
				} else {
					wildcardDimensions++;
					// aRange holds a lower and an upper bound for each wildcard dimension, in the
					// order the wildcards appear. The k-th wildcard uses aRange[2k-2] and
					// aRange[2k-1], and a null bound adds no condition. Example: vector {a, ALL,
					// ALL} with aRange {1, 5, null, 9} filters the second key between 1 and 5 and
					// the third key up to 9. Too few bounds fail here inside the loop, too many
					// after it.
					if (aRange.length < 2 * wildcardDimensions) {
						throw new DimensionalException(
								"Not enough wildcard data for at least " + wildcardDimensions + " wildcard(s).");
					}

					if (aRange[2 * wildcardDimensions - 2] != null) {
						// lower boundary is given, so add condition to search sql
						hasKeyCondition = appendAnd(keySearchSQL, hasKeyCondition);
						keySearchSQL.append(keyColumn);
						keySearchSQL.append(">=?");
					}
					if (aRange[2 * wildcardDimensions - 1] != null) {
						// upper range is given, so add condition to search sql
						hasKeyCondition = appendAnd(keySearchSQL, hasKeyCondition);
						keySearchSQL.append(keyColumn);
						keySearchSQL.append("<=?");
					}
				}
			}
			if (wildcardDimensions == 0) {
				throw new DimensionalException("Vector has no wildcard dimension.");
			}
			if (aRange.length > 2 * wildcardDimensions) {
				throw new DimensionalException("Too many wildcard values given (needed " + 2 * wildcardDimensions
						+ "found " + aRange.length + ")");
			}

			hasKeyCondition = appendEntryKindFilter(keySearchSQL, hasKeyCondition);

			CommitContext commitContext = getWriteCache();
			// handle delete part of du-query
			StringBuilder clearSQL = new StringBuilder(128);
			// The delete must run before the outdate. The outdate statement below has no REV_MIN
			// filter, so rows written in this commit have to be gone first. Otherwise they would
			// be closed at commit - 1, below their own REV_MIN, instead of being removed.
			appendDeleteSQL(clearSQL);
			clearSQL.append(keySearchSQL);
			boolean hasCondition = appendCurrentVersionSearch(clearSQL, hasKeyCondition);
			hasCondition = appendCurrentCommitSearch(clearSQL, hasCondition);
			int deletedRows;
			try (PreparedStatement deleteStmt = commitContext.getConnection().prepareStatement(clearSQL.toString())) {
				int offset = 1;
				offset = setKeySearchArguments(deleteStmt, offset, vector, aRange);
				offset = setRevisionInformation(deleteStmt, offset, commitContext);
				deletedRows = deleteStmt.executeUpdate();
			}

			// Matching rows from earlier commits are closed at commit - 1 instead of deleted, so
			// older revisions stay readable. The returned count adds deleted and outdated rows.
			if (versioned) {
				// handle update part of du-query
				StringBuilder clearOutdateSQL = new StringBuilder(128);
				appendOutdateSQL(clearOutdateSQL);
				clearOutdateSQL.append(keySearchSQL);
				appendCurrentVersionSearch(clearOutdateSQL, hasKeyCondition);
				try (PreparedStatement outdateStmt =
						commitContext.getConnection().prepareStatement(clearOutdateSQL.toString())) {
					int offset = 1;
					offset = setLastRevisionInformation(outdateStmt, offset, commitContext);
					offset = setKeySearchArguments(outdateStmt, offset, vector, aRange);
					deletedRows += outdateStmt.executeUpdate();
				}
			}
			return deletedRows;
		} catch (SQLException sqx) {
			throw new DimensionFault(sqx);
		}
	}

    /**
     * Must bind exactly the placeholders the loop in clearValues wrote, in the same order: fixed
     * coordinates, each non-null bound, then the entry kind the key search SQL ends with.
     */
    private int setKeySearchArguments(PreparedStatement stmt, int offset, Object[] vector, Object... aRange)
            throws SQLException {
		int wildcardCol = 0;
		for (int n = 0, cnt = getDimension(); n < cnt; n++) {
			Object key = vector[n];

			if (key != DimensionalStorage.ALL) {
				setCoordValue(n, stmt, offset++, key);
			} else {
				wildcardCol++;
				if (aRange[2 * wildcardCol - 2] != null) {
					// lower boundary is given
					setCoordValue(n, stmt, offset++, aRange[2 * wildcardCol - 2]);
				}
				if (aRange[2 * wildcardCol - 1] != null) {
					// upper range is given
					setCoordValue(n, stmt, offset++, aRange[2 * wildcardCol - 1]);
				}
			}
		}
		stmt.setString(offset++, DimUtil.STORAGE_VALUE);
		return offset;
	}

	/**
	 * Tries to delete the rows identified by the given key.
	 * 
	 * @param aVector
	 *        The position in the dimension, which should be deleted.
	 * @return Count of rows that have been deleted.
	 */
	public int clearValues(Object[] aVector) throws DimensionalException {
		checkFixed(aVector);
		try {
			CommitContext writeCache = getWriteCache();
			StringBuilder sql = new StringBuilder();
			appendDeleteSQL(sql);
			
			boolean hasCondition = false;
			hasCondition = appendPartialKeyFilter(sql, aVector, hasCondition);
			hasCondition = appendEntryKindFilter(sql, hasCondition);
			hasCondition = appendCurrentVersionSearch(sql, hasCondition);
			hasCondition = appendCurrentCommitSearch(sql, hasCondition);

			String sqlStm = sql.toString();
			int deletedRows;
			try (PreparedStatement deleteStmt = writeCache.getConnection().prepareStatement(sqlStm)) {
				int offset = 1;
				offset = setNonNullVector(deleteStmt, aVector, offset, DimUtil.STORAGE_VALUE);
				offset = setRevisionInformation(deleteStmt, offset, writeCache);
				deletedRows = deleteStmt.executeUpdate();
			}
			// Same order as in the range variant: rows of this commit are deleted first, then the
			// remaining current rows are closed by a statement without a REV_MIN filter.
			if (versioned) {
				StringBuilder clearSQL = new StringBuilder();
				appendOutdateSQL(clearSQL);
				
				boolean hasOutdateCondition = false;
				hasOutdateCondition = appendPartialKeyFilter(clearSQL, aVector, hasOutdateCondition);
				hasOutdateCondition = appendEntryKindFilter(clearSQL, hasOutdateCondition);
				hasOutdateCondition = appendCurrentVersionSearch(clearSQL, hasOutdateCondition);

				String sqlStmOutdate = clearSQL.toString();
				try (PreparedStatement outdateStmt = writeCache.getConnection().prepareStatement(sqlStmOutdate)) {
					int offset = 1;
					offset = setLastRevisionInformation(outdateStmt, offset, writeCache);
					offset = setNonNullVector(outdateStmt, aVector, offset, DimUtil.STORAGE_VALUE);
					deletedRows += outdateStmt.executeUpdate();
				}
			}
			return deletedRows;
		} catch (SQLException sqx) {
			throw new DimensionFault(sqx);
		}
	}

	public final double aggregate(Object[] fromVector, Object[] toVector, String sqlFunc) throws DimensionFault {
		return aggregate(fromVector, toVector, sqlFunc, Revision.CURRENT);
	}

	public final double aggregate(Object[] fromVector, Object[] toVector, String sqlFunc, Revision requestedRevision)
			throws DimensionFault {
	    DBRowMatcher[] matcher = createMatcher(fromVector, toVector);
	    return aggregate(matcher, sqlFunc, requestedRevision);
	}

    public double aggregate(DBRowMatcher[] matcher, String sqlFunc) {
	    return aggregate(matcher, sqlFunc, Revision.CURRENT);
	}

    /**
     * Allows for more complex matching conditions on the key of this storage like wildcards using
     * {@link DBRowMatcher}.
     */
    public double aggregate(DBRowMatcher[] matcher, String sqlFunc, Revision requestedRevision) {
        PooledConnection readConnection = borrowReadConnection();
        try (PreparedStatement pstm = prepareAggregate(readConnection, matcher,
            sqlFunc + "(" + getMainValueColumnName() + ")");
			ResultSet res = aggregateResulSet(pstm, matcher, getCommitNo(requestedRevision))) {
            // 0.0 when there is no row. JDBC getDouble also gives 0 for an SQL NULL aggregate.
            double result = 0.0;
            if (res.next()) {
                result = res.getDouble(1);
            }
            return result;
        } catch (SQLException sqx) {
            throw new DimensionFault(sqx);
        } finally {
			releaseReadConnection(readConnection);
        }
    }
	
	protected DBRowMatcher[] createMatcher(Object[] fromVector, Object[] toVector) {
		DBRowMatcher[] matcher = new DBRowMatcher[fromVector.length];
		for (int i = 0; i < fromVector.length; i++) {
	    	Object from = fromVector[i];
	    	Object to = toVector[i];
	    	matcher[i] = RowMatcherFactory.newRangeMatcher(from, to);
		}
		return matcher;
	}
	
    private DBRowMatcher[] createMatcher(Object[][] koords) {
        DBRowMatcher[] matcher = new DBRowMatcher[koords.length];
        for (int n = 0; n < koords.length; n++) {
            Object[] coordinates = koords[n];
            if (coordinates != null) {
                matcher[n] = RowMatcherFactory.newInMatcher(coordinates);
            } else {
                matcher[n] = RowMatcherFactory.getAnythingMatcher();
            }
        }
        return matcher;
    }
    
	public final Map<Date, Double> aggregate(Object[] fromVector, Object[] toVector, String sqlFunc, String columns)
			throws DimensionFault {
		return aggregate(fromVector, toVector, sqlFunc, Revision.CURRENT, columns);
	}

    public Map<Date, Double> aggregate(
			Object[] fromVector, Object[] toVector, String sqlFunc, Revision requestedRevision, String columns)
			throws DimensionFault {
		DBRowMatcher[] matcher = createMatcher(fromVector, toVector);
		String[] columnsArray = columns.split("\\s*,\\s*");
		Map<List<String>, Double> aggregate = aggregate(matcher, sqlFunc, requestedRevision, columnsArray);
		Map<Date, Double> daySums = MapUtil.newMap(aggregate.size());
		DateFormat format = DayRange.getDayRangeFormat();
		// Only the first group column is read, as a day in the day range format. Rows whose key
		// does not parse are logged and left out.
		for (Map.Entry<List<String>, Double> entry : aggregate.entrySet()) {
			try
			{
				//we expect only one column
				daySums.put(format.parse(entry.getKey().get(0)), entry.getValue());
			} catch (ParseException e) {
				Logger.error("Couldn't parse date string", e, DBStorage.class);
			}	
		}
		return daySums;
	}
	
    public final Map<List<String>, Double> aggregate(DBRowMatcher[] matcher, String sqlFunc, String... columns)
			throws DimensionFault {
		return aggregate(matcher, sqlFunc, Revision.CURRENT, columns);
	}

    public Map<List<String>, Double> aggregate(DBRowMatcher[] matcher, String sqlFunc, Revision requestedRevision,
			String... columns)
			throws DimensionFault {
		return aggregateWithExtraCondition(matcher, sqlFunc, null, requestedRevision, columns);
	}

    public Map<List<String>, Double> aggregateWithExtraCondition(DBRowMatcher[] matcher, String sqlFunc,
			String extraCondition, String... columns) throws DimensionFault {
		return aggregateWithExtraCondition(matcher, sqlFunc, extraCondition, Revision.CURRENT, columns);
	}

    public Map<List<String>, Double> aggregateWithExtraCondition(DBRowMatcher[] matcher, String sqlFunc,
			String extraCondition, Revision requestedRevision, String... columns) throws DimensionFault {
		PooledConnection readConnection = borrowReadConnection();
		try {
			StringBuilder sqlExpr = new StringBuilder(sqlFunc);
			sqlExpr.append('(').append(getMainValueColumnName()).append(')').append(' ');
			
			// Group columns follow the aggregate in the select list. So the aggregate is result
			// column 1 and the k-th group column is column k + 1; the same names go into GROUP BY.
			for (int i = 0; i < columns.length; i++) {
				// append column
				sqlExpr.append(", "); 
				sqlExpr.append(columns[i]);
			}
			try (PreparedStatement pstm = prepareAggregateWithExtraCondition(readConnection, matcher, sqlExpr.toString(),
				extraCondition, columns); ResultSet res = aggregateResulSet(pstm, matcher, getCommitNo(requestedRevision))) {
			Map<List<String>, Double> result = new HashMap<>();
			switch (columns.length) {
			// Without grouping the query yields one row, stored under the empty list.
			case 0:
				if (res.next()) {
					double value = res.getDouble(1);
					List<String> key = Collections.emptyList();
					result.put(key, value);
					assert !res.next() : "More than one result for aggregation without grouping.";
				}
				break;
			case 1:
				while (res.next()) {
					double value = res.getDouble(1);
					List<String> key = Collections.singletonList(res.getString(2));
					result.put(key, value);
				}
				break;
			default:
				while (res.next()) {
					double value = res.getDouble(1);
					List<String> key = new ArrayList<>(columns.length);
					for (int i = 0, size = columns.length; i < size; i++) {
						key.add(res.getString(2 + i));
					}
					result.put(key, value);
				}
				break;
			}
			return result;
			}
		} catch (SQLException sqx) {
			throw new DimensionFault(sqx);
		} finally {
			releaseReadConnection(readConnection);
		}
	}

	/**
	 * Prepares an aggregation statement for rows matched by the given {@link DBRowMatcher}s.
	 */
	protected final PreparedStatement prepareAggregate(PooledConnection readConnection,
			DBRowMatcher[] rowMatcher, String sqlExpr) throws SQLException {
		return prepareAggregateWithExtraCondition(readConnection, rowMatcher, sqlExpr, null, ArrayUtil.EMPTY_STRING_ARRAY);
	}

	/**
	 * Prepares an aggregation statement for rows matched by the given {@link DBRowMatcher}s, an
	 * optional extra condition and optional grouping columns.
	 */
    protected final PreparedStatement prepareAggregateWithExtraCondition(PooledConnection readConnection,
 DBRowMatcher[] rowMatcher, String sqlExpr, String extraCondition, String... groupedColumns)
            throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append(sqlExpr);
		
		sql.append(" FROM ");
		sql.append(tblName);
		
		boolean hasCondition = false;
		for (int n = 0, cnt = getDimension(); n < cnt; n++) {
			String colname = keyDBColumns[n];
			DBRowMatcher matcher = rowMatcher[n];
            if (matcher.writesCondition(colname)) {
				hasCondition = appendAnd(sql, hasCondition);
				matcher.createRowMatch(dbHelper, sql, colname, _keyLoaders[n]);
			}
		}
		// Parameters are bound by aggregateResulSet in this order: matcher values, entry kind,
		// version bounds. extraCondition and the group columns are inlined and get no parameters,
		// so extraCondition must not contain placeholders.
		hasCondition = appendEntryKindFilter(sql, hasCondition);
		hasCondition = appendVersionSearch(sql, hasCondition);
		if (extraCondition != null) {
			hasCondition = appendAnd(sql, hasCondition);
			sql.append('(').append(extraCondition).append(')');
		}
		
		if (groupedColumns != null && groupedColumns.length > 0) {
            sql.append(" GROUP BY ");
            for (int i = 0; i < groupedColumns.length; i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(groupedColumns[i]);
            }
		}
		
		return readConnection.prepareStatement(sql.toString());

	}
	
	/**
	 * Executes aggregation query represented by given prepared statement and arguments of a
	 * {@link DBRowMatcher}.
	 * 
	 * @param pstm
	 *        The sql statement to fill in and execute
	 * @param rowMatcher
	 *        The matchers providing the key arguments.
	 * @param requestedRevision
	 *        The revision to search in.
	 * @return The result of the sql statement
	 */
	protected ResultSet aggregateResulSet(PreparedStatement pstm, DBRowMatcher[] rowMatcher, long requestedRevision)
			throws SQLException {
		int offset = 1;
		offset = fillMatcherValues(pstm, rowMatcher, offset);
		pstm.setString(offset++, DimUtil.STORAGE_VALUE);
		
		offset = setVersionArguments(pstm, offset, requestedRevision);
		
		return pstm.executeQuery();
	}

	/**
	 * Tries to fill the according values depending on the concrete {@link DBRowMatcher}.
	 */
	private int fillMatcherValues(PreparedStatement pstm, DBRowMatcher[] rowMatcher, int offset) throws SQLException {
		for (int i = 0; i < rowMatcher.length; i++) {
			DBRowMatcher matcher = rowMatcher[i];
			offset = matcher.fillValues(dbHelper, pstm, offset, _keyLoaders[i]);
		}
		return offset;
	}

	public final int count(Object[] vector) throws DimensionFault {
		return count(vector, Revision.CURRENT);
	}

    public int count(Object[] vector, Revision requestedRevision) throws DimensionFault {
		// The same vector serves as lower and upper bound of each coordinate.
		DBRowMatcher[] matcher = createMatcher(vector, vector);
		PooledConnection readConnection = borrowReadConnection();
		try (PreparedStatement pstm = prepareAggregate(readConnection, matcher, "COUNT(*)");
			ResultSet res = aggregateResulSet(pstm, matcher, getCommitNo(requestedRevision))) {
			int result = 0;
			if (res.next()) {
				result = res.getInt(1);
			}
			return result;
		} catch (SQLException sqx) {
			throw new DimensionFault(sqx);
		} finally {
			releaseReadConnection(readConnection);
		}
	}

	public final Object[] getMinMaxCoord(int aCoord, Object[] fromVector, Object[] toVector) throws DimensionFault {
		return getMinMaxCoord(aCoord, fromVector, toVector, Revision.CURRENT);
	}

    public Object[] getMinMaxCoord(int aCoord, Object[] fromVector, Object[] toVector, Revision requestedRevision)
            throws DimensionFault {
		DBRowMatcher[] matcher = createMatcher(fromVector, toVector);
		String theDim = keyDBColumns[aCoord];
		int retry = dbHelper.retryCount();
		// On a retryable SQL error the broken connection is closed and the query starts over on a
		// fresh one, up to dbHelper.retryCount() times. The finally block releases the connection
		// of every attempt.
		while (true) {
			PooledConnection readConnection = borrowReadConnection();
			try (PreparedStatement pstm = prepareAggregate(readConnection, matcher,
				"MIN(" + theDim + "), MAX(" + theDim + ")");
				ResultSet res = aggregateResulSet(pstm, matcher, getCommitNo(requestedRevision))) {
				if (res.next()) {
					return new Object[] { getCoordValue(aCoord, res, 1), getCoordValue(aCoord, res, 2) };
				} else {
					return null;
				}
			} catch (SQLException sqx) {
				if (retry-- > 0 && dbHelper.canRetry(sqx)) {
					readConnection.closeConnection(sqx);
					continue;
				}
				throw new DimensionFault(sqx);
			} finally {
				releaseReadConnection(readConnection);
			}
		}
	}

	public final List<Object> getCoords(int aCoord, Object[] fromVector, Object[] toVector) throws DimensionFault {
		return getCoords(aCoord, fromVector, toVector, Revision.CURRENT);
	}

    public List<Object> getCoords(int aCoord, Object[] fromVector, Object[] toVector, Revision requestedRevision)
            throws DimensionFault {
		DBRowMatcher[] matcher = createMatcher(fromVector, toVector);
		String theDim = keyDBColumns[aCoord];
		int retry = dbHelper.retryCount();
		while (true) {
			PooledConnection readConnection = borrowReadConnection();
			try (PreparedStatement pstm = prepareAggregate(readConnection, matcher, "DISTINCT(" + theDim + ")");
				ResultSet res = aggregateResulSet(pstm, matcher, getCommitNo(requestedRevision))) {
				// Returns null, not an empty list, when no coordinate matches.
				if (res.next()) {
					List<Object> result = new ArrayList<>(1024);
					do {
						result.add(getCoordValue(aCoord, res, 1));
					} while (res.next());
					return result;
				} else {
					return null;
				}
			} catch (SQLException sqx) {
				if (retry-- > 0 && dbHelper.canRetry(sqx)) {
					readConnection.closeConnection(sqx);
					continue;
				}
				throw new DimensionFault(sqx);
			} finally {
				releaseReadConnection(readConnection);
			}
		}
	}

    public Object getCoordValue(int coordinate, ResultSet result, int index) throws SQLException {
		return _keyLoaders[coordinate].load(dbHelper, result, index);
	}

    public Object getDataValue(int valueColumnIndex, ResultSet result, int index) throws SQLException {
        return _valueLoaders[valueColumnIndex].load(dbHelper, result, index);
    }

    public void setCoordValue(int coordinate, PreparedStatement statement, int index, Object value)
			throws SQLException {
		_keyLoaders[coordinate].store(dbHelper, statement, index, value);
	}

    public void setDataValue(int dataColumnIndex, PreparedStatement statement, int index, Object value)
            throws SQLException {
        _valueLoaders[dataColumnIndex].store(dbHelper, statement, index, value);
    }
        
    public void appendCoordLiteral(int coordinate, Appendable sql, Object value) {
		dbHelper.appendValue(sql, value);
	}
	
	/**
	 * @param selectExpr
	 *        NonNull selection list
	 * @param vector
	 *        Condition array of set to be valid; if array != null but array.length == 0 then
	 *        result would be empty
	 * @param condition
	 *        possible condition for sql statement
	 * @return the sql statement or null if vector[aCoord] is not null but array.length = 0
	 * @throws DimensionFault
	 *         if the size of a condition set exceeds the maximum set size
	 */
	protected final String getCoordsSQL(String selectExpr, Object[][] vector, String condition) throws DimensionFault {
		StringBuilder sql = new StringBuilder(1024);
		// construct Condition
		sql.append("SELECT ");
		sql.append(selectExpr);
		sql.append(" FROM ").append(tblName);
		
		boolean hasCondition = false;
		
		int maxSetSize = dbHelper.getMaxSetSize();
		for (int n = 0, cnt = vector.length; n < cnt; n++) {
			String colname = keyDBColumns[n];
			Object[] in = vector[n];
			if (in != null) {
				if (in.length > maxSetSize) {
					throw new DimensionFault("Static set is to large: " + in.length + " > " + maxSetSize);
				}
				// An empty IN set can match nothing, so null is returned instead of SQL. Sets
				// above the dialect's maximum set size are rejected before that.
				if (in.length == 0) {
					Logger.warn("prepareCoords with empty Set at #" + n + ", returning null ", this);
					return null;
				}
				hasCondition = appendAnd(sql, hasCondition);
				sql.append(colname);
				sql.append(" IN ");
				literalSet(sql, _keyLoaders[n], Arrays.asList(in));
			}
		}
		
		hasCondition = appendEntryKindFilter(sql, hasCondition);
		hasCondition = appendVersionSearch(sql, hasCondition);

		if (!StringServices.isEmpty(condition)) {
			hasCondition = appendAnd(sql, hasCondition);
			sql.append('(').append(condition).append(')');
		}
		
		return sql.toString();
	}

	/**
	 * The distinct values of the given coordinate in rows matching the given query.
	 */
	public List getCoords(Expression query, int aCoord, Revision requestedRevision) throws DimensionFault {
		SQLBuilder.SQLBuffer sql = new SQLBuilder.SQLBuffer(dbHelper, tblName);
		sql.append("SELECT DISTINCT(");
		sql.append(keyDBColumns[aCoord]);
		sql.append(") FROM ");
		sql.append(tblName);
		boolean hasCondition;
		if (query != null) {
			sql.append(WHERE);
			SQLBuilder.appendExpression(sql, query);
			hasCondition = true;
		} else {
			hasCondition = false;
		}
		
		StringBuilder buffer = new StringBuilder();
		hasCondition = appendEntryKindFilter(buffer, hasCondition);
		hasCondition = appendVersionSearch(buffer, hasCondition);
		
		sql.append(buffer.toString());
		
		return fetchCoords(aCoord, sql.getSource(), requestedRevision);
	}

	/**
	 * The distinct values of the given coordinate in rows matching the given SQL condition.
	 */
	@Deprecated
	public List getCoords(String query, int aCoord, Revision requestedRevision) throws DimensionFault {
		SQLBuilder.SQLBuffer sql = new SQLBuilder.SQLBuffer(dbHelper, tblName);
		sql.append("SELECT DISTINCT(");
		sql.append(keyDBColumns[aCoord]);
		sql.append(") FROM ");
		sql.append(tblName);
		boolean hasCondition;
		if (query != null) {
			sql.append(WHERE);
			sql.append("(").append(query).append(")");
			hasCondition = true;
		} else {
			hasCondition = false;
		}
		StringBuilder buffer = new StringBuilder();
		hasCondition = appendEntryKindFilter(buffer, hasCondition);
		hasCondition = appendVersionSearch(buffer, hasCondition);
		sql.append(buffer.toString());
		
		return fetchCoords(aCoord, sql.getSource(), requestedRevision);
	}
	
    private List<Object> fetchCoords(int coordinate, String selectColumnValuesSQL, Revision requestedRevision)
            throws DimensionFault {
		int retry = dbHelper.retryCount();
		while (retry-- > 0) {
			PooledConnection readConnection = borrowReadConnection();
			try (PreparedStatement pstm = readConnection.prepareStatement(selectColumnValuesSQL)) {
				int offset = 1;
				// Only entry kind and version bounds are bound, so any key restriction must
				// already be a literal in the SQL.
				pstm.setString(offset++, DimUtil.STORAGE_VALUE);
				offset = setVersionArguments(pstm, offset, getCommitNo(requestedRevision));
				try (ResultSet res = pstm.executeQuery()) {
					if (res.next()) {
						List<Object> result = new ArrayList<>(1024);
						do {
							result.add(getCoordValue(coordinate, res, 1));
						} while (res.next());
						return result;
					}
				}
			} catch (SQLException sqx) {
				if (retry > 0 && dbHelper.canRetry(sqx)) {
					readConnection.closeConnection(sqx);
					continue;
				}
				throw new DimensionFault(sqx);
			} finally {
				releaseReadConnection(readConnection);
			}
		}
		return null;
	}

	/**
	 * @param vector
	 *        Condition array of set to be valid; if array != null but array.length == 0 then
	 *        result would be empty
	 * @param aCoord
	 *        index of the column, features are supposed to be read
	 * @param condition
	 *        possible condition for sql statement
	 * @return unordered list of features for column <code>aCoord</code>, <code>null</code> if there
	 *         are none
	 * @throws DimensionFault
	 *         if the size of a condition set is exceeded or a database error occurred
	 */
    public List<Object> getCoords(Object[][] vector, int aCoord, String condition, Revision requestedRevision)
			throws DimensionFault {
		// The coordinate being collected must not itself be restricted.
		assert vector.length <= aCoord || vector[aCoord] == null : "Target part of vector must be null";
		String selectColumnValuesSQL = getCoordsSQL("DISTINCT(" + keyDBColumns[aCoord] + ")", vector, condition);
		return selectColumnValuesSQL == null ? null : fetchCoords(aCoord, selectColumnValuesSQL, requestedRevision);
	}
	
	public final List<Object> getCoords(Object[][] vector, int aCoord, String condition) throws DimensionFault {
		return getCoords(vector, aCoord, condition, Revision.CURRENT);
	}

	public final void clearAll() throws DimensionalException {
		clear(DimUtil.newAllVector(getDimension()));
	}

	public final int clear(Object[] vector) throws DimensionalException {
		checkFixed(vector);
		try {
			CommitContext commitContext = getWriteCache();
			StringBuilder sql = new StringBuilder();
			appendDeleteSQL(sql);

			boolean hasCondition = false;
			hasCondition = appendPartialKeyFilter(sql, vector, hasCondition);
			// Unlike clearValues, there is no entry kind filter, so rows of every entry kind are
			// removed. Accordingly setNonNullVector gets null and binds no entry kind.
			hasCondition = appendCurrentVersionSearch(sql, hasCondition);
			hasCondition = appendCurrentCommitSearch(sql, hasCondition);

			int deletedRows;
			try (PreparedStatement pstm = commitContext.getConnection().prepareStatement(sql.toString())) {
				int offset = 1;
				offset = setNonNullVector(pstm, vector, offset, null);
				offset = setRevisionInformation(pstm, offset, commitContext);
				
				deletedRows = pstm.executeUpdate();
			}

			if (versioned) {
				// Runs after the delete, so only rows of earlier commits are left to be closed.
				deletedRows += outdateRows(vector);				
			}
			return deletedRows;
		} catch (SQLException sqx) {
			throw new DimensionalException(sqx);
		}
	}

	protected final int outdateRows(Object[] vector) throws SQLException {
		CommitContext commitContext = getWriteCache();
		StringBuilder sql = new StringBuilder();
		appendOutdateSQL(sql);
		
		boolean hasCondition = false;
		hasCondition = appendPartialKeyFilter(sql, vector, hasCondition);
		hasCondition = appendCurrentVersionSearch(sql, hasCondition);
		hasCondition = appendHistoricRevisionSearch(sql, hasCondition);
		
		try (PreparedStatement outdateStmt = commitContext.getConnection().prepareStatement(sql.toString())) {
			int offset = 1;
			// Parameter order follows the SQL: new REV_MAX from the SET part, then fixed
			// coordinates, then the commit number for REV_MIN < ?.
			offset = setLastRevisionInformation(outdateStmt, offset, commitContext);
			offset = setNonNullVector(outdateStmt, vector, offset, null);
			offset = setRevisionInformation(outdateStmt, offset, commitContext);
		
			return outdateStmt.executeUpdate();
		}
	}

	protected final int backupRows(Object[] vector) throws SQLException {
		CommitContext commitContext = getWriteCache();
		StringBuilder sql = new StringBuilder();
		// INSERT ... SELECT without a column list depends on the table's column order. That order
		// is key columns, entry kind, REV_MAX, REV_MIN, identifier, values, the same order the
		// insert statements use. Each copy gets REV_MAX = commit - 1 and keeps REV_MIN, so it
		// records the closed history of the current rows, which themselves stay unchanged.
		sql.append("INSERT INTO ").append(tblName).append(" SELECT ");
		appendKeyColumns(sql);
		sql.append(", ").append(_entryKindColumnRef);
		sql.append(", ");
		sql.append('?');
		sql.append(", ").append(_revisionMinColumnRef).append(", ");
		if (hasAutoIdentifier()) {
			sql.append(_secIDColumnRef).append(", ");
		}
		appendValueColumns(sql);
		sql.append(" FROM ").append(tblName);

		boolean hasCondition = false;
		hasCondition = appendPartialKeyFilter(sql, vector, hasCondition);
		hasCondition = appendEntryKindFilter(sql, hasCondition);
		hasCondition = appendCurrentVersionSearch(sql, hasCondition);
		hasCondition = appendHistoricRevisionSearch(sql, hasCondition);
		
		// The placeholder in the select list comes first, then fixed coordinates and entry kind,
		// then the commit number for REV_MIN < ?.
		try (PreparedStatement backupStmt = commitContext.getConnection().prepareStatement(sql.toString())) {
			int offset = 1;
			offset = setLastRevisionInformation(backupStmt, offset, commitContext);
			offset = setNonNullVector(backupStmt, vector, offset, DimUtil.STORAGE_VALUE);
			offset = setRevisionInformation(backupStmt, offset, commitContext);

			return backupStmt.executeUpdate();
		}
	}
	
	public final int copy(Object[] fromVector, Object[] toVector) throws DimensionalException {
		checkFixed(toVector);
		int dimension = getDimension();
		if (fromVector.length != toVector.length || fromVector.length != dimension) {
			throw new DimensionFault("Dimension mismatch " + fromVector.length + "," + toVector.length + "," + dimension);
		}

		CommitContext commitContext = getWriteCache();
		StringBuilder sql = new StringBuilder();
		// Also relies on the table's column order. A target coordinate of ALL copies the source
		// column. A fixed target coordinate is written as a literal.
		sql.append("INSERT INTO ").append(tblName).append("\nSELECT ");
		for (int n = 0; n < dimension; n++) {
			Object toCoordinateValue = toVector[n];

			if (toCoordinateValue == DimensionalStorage.ALL) {
				sql.append(keyDBColumns[n]);
			} else {
				// A fixed target needs a fixed source coordinate; otherwise all rows of a source
				// range would land on one target coordinate.
				if (fromVector[n] == DimensionalStorage.ALL) {
					throw new DimensionFault("from/to Vector mismatch");
				}

				literal(sql, _keyLoaders[n], toCoordinateValue);
			}
			sql.append(',');
		}
		sql.append(_entryKindColumnRef).append(',');
		if (versioned) {
			// Copies become current rows of this commit: REV_MAX CURRENT_VERSION and REV_MIN the
			// commit number, both inlined. All entry kinds are copied.
			sql.append(CURRENT_VERSION).append(',').append(commitContext.getCommitNumber()).append(',');
		}
		if (hasAutoIdentifier()) {
			sql.append(_secIDColumnRef).append(',');
		}
		appendValueColumns(sql);
		sql.append("\nFROM ").append(tblName);

		boolean hasCondition = false;
		hasCondition = appendPartialKeyFilter(sql, fromVector, hasCondition);
		// Without any fixed source coordinate the whole table would be copied, so this is refused.
		if (!hasCondition) {
		    throw new DimensionFault("No coordinates found to copy");
		}
		if (versioned) {
			hasCondition = appendAnd(sql, hasCondition);
			sql.append(_revisionMaxColumnRef).append('=').append(CURRENT_VERSION);
		}

		try (PreparedStatement pstm = commitContext.getConnection().prepareStatement(sql.toString())) {
			int offset = 1;
			// Only fixed source coordinates are bound; target literals and revisions are already
			// in the SQL.
			offset = setNonNullVector(pstm, fromVector, offset, null);
			return pstm.executeUpdate();
		} catch (SQLException sqx) {
			throw new DimensionalException(sqx);
		}
	}

	public int move(Object[] fromVector, Object[] toVector) throws DimensionalException {
		int moved = copy(fromVector, toVector);
		// Copy first, then clear the source. The assertion expects one removed row per copied row;
		// in a versioned storage removed rows are deleted plus outdated ones.
		int removed = clear(fromVector);

		assert moved == removed;

		return moved;
	}

	/**
	 * @see #getKeys(Set[], Revision)
	 */
	public final Set<Object>[] getKeys(Set[] checkOnly) throws DimensionalException {
		return getKeys(checkOnly, Revision.CURRENT);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
    public Set<Object>[] getKeys(Set[] checkOnly, Revision requestedRevision) throws DimensionalException {
		int dims = getNumDimensions();
		if (checkOnly.length != dims) {
			throw new DimensionFault(" Size mismatch " + checkOnly.length + " != dims");
		}
		Set<Object>[] result = new Set[dims];

        int dimension = getDimension();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		// Needs at least one key column.
		sql.append(keyDBColumns[0]);
		result[0] = new HashSet<>();
		for (int i = 1; i < dimension; i++) {
			sql.append(',');
			sql.append(keyDBColumns[i]);
			result[i] = new HashSet<>();
		}

		sql.append("\n FROM ").append(tblName);

		boolean hasCondition = false;
		// check if there are values to check
		for (int i = 0; i < dimension; i++) {
			Set<Object> checkSet = checkOnly[i];
			if (checkSet != null) {
				hasCondition = appendAnd(sql, hasCondition);
				sql.append(keyDBColumns[i]);
				sql.append(" IN ");
				literalSet(sql, _keyLoaders[i], checkSet);
			}
		}

		hasCondition = appendAnd(sql, hasCondition);
		// The entry kind is inlined as a literal here, so the first bound parameter is the upper
		// version bound. Key sets become literal IN lists, and a null set leaves that key
		// unrestricted.
		sql.append(_entryKindColumnRef).append("='").append(DimUtil.STORAGE_VALUE).append('\'');
		hasCondition = appendVersionSearch(sql, hasCondition);

		PooledConnection readConnection = borrowReadConnection();
		try (PreparedStatement stm = readConnection.prepareStatement(sql.toString())) {
			int offset = 1;
			offset = setVersionArguments(stm, offset, getCommitNo(requestedRevision));
			try (ResultSet res = stm.executeQuery()) {
				while (res.next()) {
					for (int coordinate = 0; coordinate < dimension; coordinate++) {
						Object value = getCoordValue(coordinate, res, coordinate + 1);
						if (value != null) {
							result[coordinate].add(value);
						}
					}
				}
			}
		} catch (SQLException sqx) {
			throw new DimensionalException(sqx);
		} finally {
			releaseReadConnection(readConnection);
		}
		return result;
	}
	
	protected final void literalSet(StringBuilder sql, Loader loader, Iterable<?> values) {
		loader.literatSet(dbHelper, sql, values);
	}

	protected final void literal(StringBuilder sql, Loader loader, Object value) {
		loader.literal(dbHelper, sql, value);
	}

	public final StorageTuple getTuple(Object[] aVector) throws DimensionFault {
		return getTuple(aVector, Revision.CURRENT);
	}

    public final StorageTuple getTuple(Object[] aVector, Revision requestedRevision) throws DimensionFault {
		PooledConnection readConnection = borrowReadConnection();
		try {
			return internalLoadTuple(readConnection, aVector, getCommitNo(requestedRevision), null);
		} finally {
			releaseReadConnection(readConnection);
		}
	}

	public final boolean loadTuple(Object[] aVector, StorageTuple tuple) throws DimensionFault {
		return loadTuple(aVector, Revision.CURRENT, tuple);
	}
	
	public final boolean loadTuple(Object[] aVector, Revision requestedRevision, StorageTuple tuple)
			throws DimensionFault {
		PooledConnection readConnection = borrowReadConnection();
		try {
			StorageTuple loadedTuple =
				internalLoadTuple(readConnection, aVector, getCommitNo(requestedRevision), tuple);
			return loadedTuple != null;
		} finally {
			releaseReadConnection(readConnection);
		}
	}

    private StorageTuple internalLoadTuple(Connection connection, Object[] aVector, long requestedRevision,
            StorageTuple tuple) throws DimensionFault {
        try {
            try (PreparedStatement pstm = connection.prepareStatement(selectVersionTupleSQL)) {
                int offset = 1;
                offset = setVector(pstm, aVector, offset, DimUtil.STORAGE_VALUE);
                offset = setVersionArguments(pstm, offset, requestedRevision);

                try (ResultSet res = pstm.executeQuery()) {
                    if (res.next()) {
                        int startIndex = 1;
                        TLID theIdentifier = hasAutoIdentifier() ? IdentifierUtil.getId(res, startIndex++) : null;
                        if (tuple == null) {
                            tuple = createValueTuple(theIdentifier);
                        }
                        tuple.load(this, res, startIndex);
                        return tuple;
                    }
                }
            }
            return null;
        } catch (SQLException sqx) {
            throw new DimensionFault(sqx);
        }
    }

	/**
	 * Whether the rows of this storage carry an automatically managed identifier.
	 */
	public boolean hasAutoIdentifier() {
		return autoIdentifier;
	}

    protected StorageTuple createKeyValueTuple(TLID anIdentifier) {
		return createKeyValueTuple();
	}

    @Deprecated
    protected StorageTuple createKeyValueTuple() {
		return new DefaultStorageTuple(true, keyValueTupleSize);
	}

	protected StorageTuple createValueTuple(TLID identifier) {
		int size = getValueColumnCount();
		if (identifier == null) {
			return new DefaultStorageTuple(false, size);
		} else {
			return new IdentifiedStorageTuple(false, size, identifier);
		}
	}

    @Deprecated
    protected StorageTuple createValueTuple() {
		return new DefaultStorageTuple(false, getValueColumnCount());
	}

	/**
	 * Returns the count of columns in the value tuple of this storage.
	 */
	public final int getValueColumnCount() {
		return valueColumns.length;
	}

	/**
	 * The name of the database column which contains the value set via
	 * {@link #setValueAt(Object[], Object)} by default (single value only).
	 */
	protected final String getMainValueColumnName() {
		return getValueColumnName(getMainValueColumnIndex());
	}

	/**
	 * The index of the value column which is set via {@link #setValueAt(Object[], Object)} by
	 * default.
	 */
	protected int getMainValueColumnIndex() {
		return 0;
	}

	private String getValueColumnName(int n) {
		return valueColumnNames[n];
	}

	public boolean setValueAt(DimensionalKey aKey, StorageTuple aValue) throws DimensionalException {
		return setValueAt(aKey.asVector(), aValue);
	}

	public boolean setValueAt(Object[] vector, StorageTuple newValue) throws DimensionalException {
		checkFixed(vector);
		try {
			CommitContext writeCache = getWriteCache();
			// A null or empty tuple removes the value, like a null value in the single value
			// variant.
			if (newValue == null || newValue.isEmpty()) {
				return deleteValue(writeCache, vector);
			}
			StorageTuple currentValue =
				internalLoadTuple(writeCache.getConnection(), vector, CURRENT_VERSION, null);
			boolean isUpdate = currentValue != null;
			if (isUpdate) {
				if (currentValue.equals(newValue)) {
					// update wont do anything
					return false;
				}
				if (!versioned) {
					return updateTupleRow(writeCache, vector, newValue);
				} else {
					// Same revision handling as for single values: close the old row, or update in
					// place when it was written in this commit.
					boolean success = outdateRow(writeCache, vector);
					if (!success) {
						return updateTupleRow(writeCache, vector, newValue);
					}
				}
			}
			TLID identifier;
			if (autoIdentifier) {
				if (isUpdate) {
					identifier = currentValue.getIdentifier();
					assert identifier != null : "identifier expected in auto identifier storages.";
				} else {
					identifier = writeCache.createID();
				}
			} else {
				identifier = null;
			}
			return insertTupleRow(writeCache, vector, newValue, identifier);
		} catch (SQLException sqx) {
			throw new DimensionFault(sqx);
		}
	}

	/**
	 * For extender: generates SQL to have a value tuple for the given vector restricted by the
	 * extraConditions
	 */
	protected final String getTuplesVersionSQL(Object[] vector, String extraConditions, int[] orderColums) {
		int dimension = getDimension();
		StringBuilder sql = new StringBuilder(128 + (dimension << 5));
		sql.append("SELECT ");
		appendIdentifierColumns(sql);
		appendKeyColumns(sql);
		sql.append(", ").append(_entryKindColumnRef);
		sql.append(", ");
		appendValueColumns(sql);
		sql.append(" FROM ");
		sql.append(tblName);
		
		boolean hasCondition = false;
		hasCondition = appendPartialKeyFilter(sql, vector, hasCondition);
		hasCondition = appendEntryKindFilter(sql, hasCondition);
		hasCondition = appendVersionSearch(sql, hasCondition);

		if (extraConditions != null) {
			hasCondition = appendAnd(sql, hasCondition);
			sql.append('(').append(extraConditions).append(')');
		}

		appendOrderBy(sql, orderColums);

		return sql.toString();
	}

	/**
	 * Appends the ORDER BY clause with the coordinates given by ordering indizes into
	 * <code>orderColums</code>.
	 * 
	 * @param sql
	 *        The current SQL
	 * @param orderColums
	 *        If not null, a list of indices pointing to coordinates of this storages key which
	 *        define the ordering criterion in descending precedence.
	 */
	protected final void appendOrderBy(StringBuilder sql, int[] orderColums) {
		if (orderColums != null && orderColums.length > 0) {
			sql.append(" ORDER BY ");
			for (int n = 0, cnt = orderColums.length; n < cnt; n++) {
				if (n > 0) {
					sql.append(',');
				}
				int orderCoodinate = orderColums[n];
				Config.Column column = keyColumns[orderCoodinate];
				String orderColumnExpr = keyDBColumns[orderCoodinate];
				// Binary string columns are ordered by binary collation, which does not follow the
				// database's language rules.
				if (column.getType() == MOPrimitive.STRING && column.isBinary()) {
					dbHelper.appendCollatedExpression(sql, orderColumnExpr, CollationHint.BINARY);
				} else {
					sql.append(orderColumnExpr);
				}
			}
		}
	}

	/**
	 * Appends the dimensional columns.
	 */
	protected final void appendKeyColumns(StringBuilder select) {
		for (int n = 0, cnt = keyDBColumns.length; n < cnt; n++) {
			if (n > 0) {
				select.append(", ");
			}
			select.append(keyDBColumns[n]);
		}
	}

	protected final void appendIdentifierColumns(StringBuilder select) {
		if (hasAutoIdentifier()) {
			select.append(_secIDColumnRef).append(", ");
		}
	}

	protected final StringBuilder appendAliasedValueNames(StringBuilder sql, String alias) {
		for (int n = 0, cnt = getValueColumnCount(); n < cnt; n++) {
			if (n > 0) {
				sql.append(", ");
			}
			sql.append(alias);
			sql.append(getValueColumnName(n));
		}
		return sql;
	}

	/**
	 * Appends the value column names.
	 */
	protected final StringBuilder appendValueColumns(StringBuilder select) {
		for (int n = 0, cnt = getValueColumnCount(); n < cnt; n++) {
			if (n > 0) {
				select.append(", ");
			}
			select.append(getValueColumnName(n));
		}

		return select;
	}

	public List<StorageTuple> getTuplesFor(DimensionalKey aKey, String extraCondition) {
		return getTuplesFor(aKey.asVector(), aKey.getRevision(), extraCondition, null);
	}

	public final List<StorageTuple> getTuplesFor(DimensionalKey aKey) {
		return getTuplesFor(aKey, null);
	}

    public final List<StorageTuple> getTuplesFor(Object[] aVector, Revision requestedRevision, String extraConditions,
			int[] orderColums) throws DimensionFault {
		long theCommitNo = getCommitNo(requestedRevision);
		String select = getTuplesVersionSQL(aVector, extraConditions, orderColums);
		int retry = dbHelper.retryCount();
		while (true) {
			PooledConnection readConnection = borrowReadConnection();
			try (PreparedStatement pstm = readConnection.prepareStatement(select)) {
				int offset = 1;
				offset = setNonNullVector(pstm, aVector, offset, DimUtil.STORAGE_VALUE);
				offset = setVersionArguments(pstm, offset, theCommitNo);

				try (ResultSet res = pstm.executeQuery()) {
					List<StorageTuple> result = new ArrayList<>();
					while (res.next()) {
						// Row layout: identifier if auto identified, key columns, entry kind,
						// values; the tuple loads from the column after the identifier.
						int columnOffset = 1;
						TLID theIdentifier = hasAutoIdentifier() ? IdentifierUtil.getId(res, columnOffset++) : null;
						StorageTuple tupleObj = createKeyValueTuple(theIdentifier);
						tupleObj.load(this, res, columnOffset);
						if (tupleObj instanceof AbstractStorageEntry) {
							((AbstractStorageEntry) tupleObj).setRevision(requestedRevision);
						}
						result.add(tupleObj);
					}
					return result;
				}
			} catch (SQLException sqx) {
				if (retry-- > 0 && dbHelper.canRetry(sqx)) {
					readConnection.closeConnection(sqx);
					continue;
				}
				throw new DimensionFault(sqx);
			} finally {
				releaseReadConnection(readConnection);
			}
		}
	}

	protected final boolean appendPartialKeyFilter(StringBuilder sql, Object[][] koords, boolean hasCondition)
			throws DimensionFault {
		for (int n = 0; n < koords.length; n++) {
			Object[] coordinates = koords[n];
			if (coordinates != null) {
				hasCondition = appendAnd(sql, hasCondition);
				
				sql.append(keyDBColumns[n]);

				sql.append(" IN ");
				literalSet(sql, _keyLoaders[n], Arrays.asList(coordinates));
			}
		}
		return hasCondition;
	}

    protected final boolean appendPartialKeyFilter(StringBuilder sql, DBRowMatcher[] rowMatcher, boolean hasCondition)
            throws DimensionFault {
        for (int n = 0, cnt = rowMatcher.length; n < cnt; n++) {
            String colname = keyDBColumns[n];
            DBRowMatcher matcher = rowMatcher[n];
            if (matcher.writesCondition(colname)) {
                hasCondition = appendAnd(sql, hasCondition);
                matcher.createRowMatch(dbHelper, sql, colname, _keyLoaders[n]);
            }
        }
        return hasCondition;
    }
	
	/**
	 * For extender: same as {@link #getTuplesVersionSQL(Object[], String, int[])} but with sets of
	 * allowed values per coordinate.
	 */
	protected final String getTuplesVersionSQL(Object[][] koords, String extraConditions, int[] orderColums)
			throws DimensionFault {
		int dimension = getDimension();
		StringBuilder sql = new StringBuilder(128 + (dimension << 5));
		sql.append("SELECT ");
		appendIdentifierColumns(sql);
		appendKeyColumns(sql);
		sql.append(", ").append(_entryKindColumnRef);
		sql.append(", ");
		appendValueColumns(sql);
		sql.append(" FROM ").append(tblName);
		
		boolean hasCondition = false;
		hasCondition = appendPartialKeyFilter(sql, koords, hasCondition);
		hasCondition = appendEntryKindFilter(sql, hasCondition);
		hasCondition = appendVersionSearch(sql, hasCondition);

		if (extraConditions != null) {
			hasCondition = appendAnd(sql, hasCondition);
			sql.append('(').append(extraConditions).append(')');
		}

		appendOrderBy(sql, orderColums);

		return sql.toString();
	}

    protected final String getTuplesVersionSQL(DBRowMatcher[] matcher, String extraConditions, int[] orderColums)
            throws DimensionFault {
        int dimension = getDimension();
		StringBuilder sql = new StringBuilder(128 + (dimension << 5));
		sql.append("SELECT ");
		appendIdentifierColumns(sql);
		appendKeyColumns(sql);
		sql.append(", ").append(_entryKindColumnRef);
		sql.append(", ");
		appendValueColumns(sql);
		sql.append(" FROM ").append(tblName);
		
		boolean hasCondition = false;
		hasCondition = appendPartialKeyFilter(sql, matcher, hasCondition);
		hasCondition = appendEntryKindFilter(sql, hasCondition);
		hasCondition = appendVersionSearch(sql, hasCondition);

		if (extraConditions != null) {
			hasCondition = appendAnd(sql, hasCondition);
			sql.append('(').append(extraConditions).append(')');
		}

		appendOrderBy(sql, orderColums);

		return sql.toString();
	}
	
	/**
	 * Gets all rows containing values of all columns on all dimensions specified in
	 * <code>koords</code>.
	 * 
	 * @param koords
	 *        Dimension values specifying the tuples.
	 * @param orderColums
	 *        If not null, a list of indices pointing to coordinates of this storages key which
	 *        define the ordering criterion in descending precedence.
	 * @return tuple list of {@link StorageTuple}s
	 */
	public final List<StorageTuple> getTuplesFor(Object[][] koords, int[] orderColums) throws DimensionFault {
		return getTuplesFor(koords, Revision.CURRENT, orderColums);
	}

	/**
	 * Gets all rows matched by the given {@link DBRowMatcher}s in the current revision.
	 * 
	 * @param orderColums
	 *        If not null, a list of indices pointing to coordinates of this storages key which
	 *        define the ordering criterion in descending precedence.
	 */
    public final List<StorageTuple> getTuplesFor(DBRowMatcher[] matcher, int[] orderColums)
			throws DimensionFault {
		return getTuplesFor(matcher, Revision.CURRENT, orderColums);
	}

	public final List<StorageTuple> getTuplesFor(Object[][] koords, Revision requestedRevision, int[] orderColums)
			throws DimensionFault {
	    return getTuplesFor(createMatcher(koords), requestedRevision, orderColums);
	}
	
    public final List<StorageTuple> getTuplesFor(DBRowMatcher[] matcher, Revision requestedRevision, int[] orderColums)
            throws DimensionFault {
		long theCommitNo = getCommitNo(requestedRevision);
		String select = getTuplesVersionSQL(matcher, null, orderColums);
		int retry = dbHelper.retryCount();
		while (true) {
			PooledConnection readConnection = borrowReadConnection();
			try (PreparedStatement pstm = readConnection.prepareStatement(select)) {
				int offset = 1;
				offset = fillMatcherValues(pstm, matcher, offset);
				pstm.setString(offset++, DimUtil.STORAGE_VALUE);
				offset = setVersionArguments(pstm, offset, theCommitNo);
				
				try (ResultSet res = pstm.executeQuery()) {
					ArrayList<StorageTuple> result = new ArrayList<>();
					while (res.next()) {
						int columnOffset = 1;
						TLID theIdentifier = hasAutoIdentifier() ? IdentifierUtil.getId(res, columnOffset++) : null;
						StorageTuple tupleObj = createKeyValueTuple(theIdentifier);
						tupleObj.load(this, res, columnOffset);
						if (tupleObj instanceof AbstractStorageEntry) {
							((AbstractStorageEntry) tupleObj).setRevision(requestedRevision);
						}
						result.add(tupleObj);
					}
					result.trimToSize();
					return result;
				}
			} catch (SQLException sqx) {
				if (retry-- > 0 && dbHelper.canRetry(sqx)) {
					readConnection.closeConnection(sqx);
					continue;
				}
				throw new DimensionFault(sqx);
			} finally {
				releaseReadConnection(readConnection);
			}
		}
	}

	/**
	 * Gets the values of the main value column for the given vector.
	 * 
	 * @param aVector
	 *        The (partial) key to query this storage for.
	 * @return Map from coordinate tuple to the value stored in the main value column.
	 * @throws DimensionFault
	 *         if something went wrong while reading from DB
	 */
	public final Map getMainValuesFor(Object[] aVector) throws DimensionFault {
        return getSingleValuesFor(aVector, getMainValueColumnIndex());
	}
    
    /** @see #getSingleValuesFor(Object[], int, Revision) */
    public final Map getSingleValuesFor(Object[] aVector, int valueIndex) throws DimensionFault {
        return getSingleValuesFor(aVector, valueIndex, Revision.CURRENT);
    }
    
    /**
     * Gets the values of the value column with the given index for the given vector.
     * 
     * @param requestedRevision
     *        The revision to read the values from.
     */
	public final Map getSingleValuesFor(Object[] aVector, int valueIndex, Revision requestedRevision)
			throws DimensionFault {
		String select = getTuplesVersionSQL(aVector, null, NO_ORDER_BY);
		int retry = dbHelper.retryCount();
		Map<TupleFactory.Tuple, Object> result = new HashMap<>();
		while (retry-- > 0) {
			PooledConnection readConnection = borrowReadConnection();
			try {
				// Equal coordinates and values share one instance across the whole result.
				Map<Object, Object> sharedObjects = new HashMap<>();
				try (PreparedStatement pstm = readConnection.prepareStatement(select)) {
					int offset = 1;
					offset = setNonNullVector(pstm, aVector, offset, DimUtil.STORAGE_VALUE);
					offset = setVersionArguments(pstm, offset, getCommitNo(requestedRevision));
					try (ResultSet res = pstm.executeQuery()) {
						int dimension = getDimension();
						// Example: auto identified, 3 key columns, valueIndex 1: 2 + 3 + 1 + 1 =
						// 7. The identifier is in column 1, keys in 2 to 4, entry kind in 5,
						// values from 6.
						int startOffset = hasAutoIdentifier() ? 2 : 1;
						// skip identifier, key columns and entry kind
						int valueOffset = startOffset + dimension + 1 + valueIndex;
						while (res.next()) {
							Object[] keyTuple = new Object[dimension];
							int keyOffset = startOffset;
							for (int i = 0; i < dimension; i++) {
								keyTuple[i] = MapUtil.shareObject(sharedObjects, getCoordValue(i, res, keyOffset++));
							}
							Object value = MapUtil.shareObject(sharedObjects, getDataValue(valueIndex, res, valueOffset));
							result.put(TupleFactory.newTuple(keyTuple), value);
						}
					}
				}
			} catch (SQLException sqx) {
				// Partial results of a failed attempt are dropped before retrying.
				result.clear();
				if (retry > 0 && dbHelper.canRetry(sqx)) {
					readConnection.closeConnection(sqx);
					continue;
				}
				throw new DimensionFault(sqx);
			} finally {
				releaseReadConnection(readConnection);
			}
		}
		return result;
	}

	protected final static long getCommitNo(Revision aRevision) {
		// null, the current revision and CURRENT_VERSION all become Long.MAX_VALUE. In the version
		// search this selects exactly the rows still current, since only they have REV_MAX =
		// Long.MAX_VALUE.
		return (aRevision == null) || aRevision.isCurrent() || aRevision.getCommitNumber() == CURRENT_VERSION ?
				CURRENT_VERSION : aRevision.getCommitNumber();
	}

	/**
	 * Gets all values corresponding to the given vector on all {@link #valueColumns}.
	 * 
	 * @param aVector
	 *        The (partial) key to retrieve dimension values for.
	 * @return A map from {@link StorageTuple} key to the associated value tuple.
	 * @throws DimensionFault
	 *         if a database error occurred
	 */
	public final Map<StorageTuple, Object[]> getAllValuesFor(Object[] aVector) throws DimensionFault {
		return getAllValuesFor(aVector, Revision.CURRENT);
	}

    public final Map<StorageTuple, Object[]> getAllValuesFor(Object[] aVector, Revision requestedRevision)
            throws DimensionFault {
		String select = getTuplesVersionSQL(aVector, null, NO_ORDER_BY);
		int retry = dbHelper.retryCount();
		while (true) {
			PooledConnection readConnection = borrowReadConnection();
			try {
				Map<Object, Object> sharedObjects = new HashMap<>();
				try (PreparedStatement pstm = readConnection.prepareStatement(select)) {
					int offset = 1;
					offset = setNonNullVector(pstm, aVector, offset, DimUtil.STORAGE_VALUE);
					offset = setVersionArguments(pstm, offset, getCommitNo(requestedRevision));
					try (ResultSet res = pstm.executeQuery()) {
						int dimension = getDimension();
						int valueColumnCount = getValueColumnCount();
						Map<StorageTuple, Object[]> result = new HashMap<>();
						while (res.next()) {
							Object[] keyTuple = new Object[dimension];
							int columnOffset = 1;
							TLID identifier = hasAutoIdentifier()
									? IdentifierUtil.getId(res, columnOffset++)
									: null;

							for (int i = 0; i < dimension; i++) {
								keyTuple[i] = MapUtil.shareObject(sharedObjects, getCoordValue(i, res, columnOffset++));
							}
							StorageTuple tuple;
							if (hasAutoIdentifier()) {
								tuple = newAutoIdTuple(keyTuple, identifier);
							}
							else {
								tuple = new DefaultStorageTuple(true, keyTuple);
							}
							columnOffset++; // skip entry kind
							Object[] valueTuple = new Object[valueColumnCount];

							for (int i = 0; i < valueColumnCount; i++) {
								valueTuple[i] = MapUtil.shareObject(sharedObjects, getDataValue(i, res, columnOffset++));
							}

							result.put(tuple, valueTuple);
						}
						return result;
					}
				}
			} catch (SQLException sqx) {
				if (retry-- > 0 && dbHelper.canRetry(sqx)) {
					readConnection.closeConnection(sqx);
					continue;
				}

				throw new DimensionFault(sqx);
			} finally {
				releaseReadConnection(readConnection);
			}
		}
	}

	/**
	 * Sets all given values to this storage.
	 */
	public int storeAllValues(Map<? extends TupleFactory.Tuple, StorageTuple> values) throws DimensionalException {
		int result = 0;

		for (Map.Entry<? extends TupleFactory.Tuple, StorageTuple> entry : values.entrySet()) {
			// Convert key to array to reuse the array based implementation.
			Object[] vector = TupleFactory.toArray(Object.class, entry.getKey());

			// Only entries that actually changed a row are counted.
			boolean stored = setValueAt(vector, entry.getValue());
			if (stored) {
				result++;
			}
		}
		return result;
	}

	protected StorageTuple newAutoIdTuple(Object[] keyTuple, TLID identifier) {
		assert hasAutoIdentifier();
		return new IdentifiedStorageTuple(true, keyTuple, identifier);
	}

    /**
     * Generates the SQL checking for entries at the given vector, limited to a single row.
     * 
     * @param vector
     *        The (partial) key to check.
     * @param extraConditions
     *        A filter. If this filter is false for all values in the key of the vector, the method
     *        also returns <code>false</code>.
     */
    protected final String hasValuesSQL(Object[] vector, String extraConditions) {
		StringBuilder sql = new StringBuilder();
		// Existence needs one row only. limitStart, limitColumns and limitLast place the dialect's
		// row limit wherever that dialect expects it.
		dbHelper.limitStart(sql, 1);
		
		sql.append("SELECT ");
		dbHelper.limitColumns(sql, 1);
		sql.append("1 FROM ");
		sql.append(tblName);
		
		boolean hasCondition = false;
		hasCondition = appendPartialKeyFilter(sql, vector, hasCondition);
		hasCondition = appendEntryKindFilter(sql, hasCondition);
		hasCondition = appendVersionSearch(sql, hasCondition);

		if (extraConditions != null) {
			hasCondition = appendAnd(sql, hasCondition);
			sql.append('(').append(extraConditions).append(')');
		}

		dbHelper.limitLast(sql, 1);
		return sql.toString();
	}

	/**
	 * Whether there is any value for the current revision.
	 * 
	 * @param aVector
	 *        The (partial) key to retrieve dimension values for.
	 * @return A true if this vector has values.
	 * @throws DimensionFault
	 *         if a database error occurred
	 */
	public final boolean hasValuesFor(Object[] aVector) throws DimensionFault {
		return hasValuesFor(aVector, Revision.CURRENT);
	}

	/**
	 * Whether there is any value for the given vector at the given revision.
	 * 
	 * @param aVector
	 *         The (partial) key to retrieve dimension values for.
	 * @param requestedRevision
	 *         The revision for which the values should be fetched.
	 * @return A true if this vector has values at the selected revision.
	 * @throws DimensionFault
	 *         if a database error occurred.
	 */
    public final boolean hasValuesFor(Object[] aVector, Revision requestedRevision) throws DimensionFault {
		String select = hasValuesSQL(aVector, null);
		int retry = dbHelper.retryCount();
		while (retry-- > 0) {
			PooledConnection readConnection = borrowReadConnection();
			try (PreparedStatement pstm = readConnection.prepareStatement(select)) {
				int offset = 1;
				offset = setNonNullVector(pstm, aVector, offset, DimUtil.STORAGE_VALUE);
				offset = setVersionArguments(pstm, offset, getCommitNo(requestedRevision));
				try (ResultSet res = pstm.executeQuery()) {
					return res.next();
				}
			} catch (SQLException sqx) {
				if (retry > 0 && dbHelper.canRetry(sqx)) {
					readConnection.closeConnection(sqx);
					continue;
				}
				throw new DimensionFault(sqx);
			} finally {
				releaseReadConnection(readConnection);
			}
		}
		throw new UnreachableAssertion("Retry did not provoke DimensionFault?");
	}
	
	/**
	 * Whether there is any value for the given key in the current revision.
	 */
    public final boolean hasValuesFor(DimensionalKey aKey) throws DimensionFault {
		return hasValuesFor(aKey.asVector());
	}

	/**
	 * Generates the SQL checking for entries matching the given sets of coordinates, limited to a
	 * single row.
	 * 
	 * @param vector
	 *        The allowed values per coordinate, <code>null</code> for any value.
	 * @param extraConditions
	 *        A filter. If this filter is false for all values in the key of the vector, the method
	 *        also returns <code>false</code>.
	 */
	protected String hasValuesSQL(Object[][] vector, String extraConditions) {
		StringBuilder sql = new StringBuilder(256);
		dbHelper.limitStart(sql, 1);

		sql.append("SELECT ");

        dbHelper.limitColumns(sql, 1);

        sql.append("1 FROM ");
		sql.append(tblName);

		boolean hasCondition = false;
		hasCondition = appendPartialKeyFilter(sql, vector, hasCondition);
		hasCondition = appendEntryKindFilter(sql, hasCondition);
		hasCondition = appendVersionSearch(sql, hasCondition);

		if (extraConditions != null) {
			hasCondition = appendAnd(sql, hasCondition);
			sql.append('(').append(extraConditions).append(')');
		}

		dbHelper.limitLast(sql, 1);

		return sql.toString();
	}

	/**
	 * Whether there is any value for the current revision.
	 * 
	 * @param aKey
	 *        The allowed values per coordinate, <code>null</code> for any value.
	 * @return a true if this key has values
	 */
    public boolean hasValuesFor(Object[][] aKey) {
		return hasValuesFor(aKey, Revision.CURRENT, null);
	}
	
	public boolean hasValuesFor(Object[][] aKey, Revision requestedRevision, String extaCondition) {
		String select = hasValuesSQL(aKey, extaCondition);
		int retry = dbHelper.retryCount();
		while (retry-- > 0) {
			PooledConnection readConnection = borrowReadConnection();
			try (PreparedStatement pstm = readConnection.prepareStatement(select)) {
				int offset = 1;
				// Key sets are inlined as literals, so only entry kind and version bounds are
				// bound.
				pstm.setString(offset++, DimUtil.STORAGE_VALUE);
				offset = setVersionArguments(pstm, offset, getCommitNo(requestedRevision));
				try (ResultSet res = pstm.executeQuery()) {
					return res.next();
				}
			} catch (SQLException sqx) {
				if (retry > 0 && dbHelper.canRetry(sqx)) {
					readConnection.closeConnection(sqx);
					continue;
				}
				throw new DimensionFault(sqx);
			} finally {
				releaseReadConnection(readConnection);
			}
		}
		throw new UnreachableAssertion("Retry did not provoke DimensionFault?");
	}

	/**
	 * @return {@link #fixed} as default behaviour
	 */
	@Override
    public boolean isFixed(Object[] vector) {
		return fixed;
	}

	/**
	 * Throws a {@link FixedDimensionException}, if {@link #isFixed} is true.
	 * 
	 * @param vector
	 */
	public final void checkFixed(Object[] vector) throws FixedDimensionException {
		// isFixed may be overridden to decide per vector.
		if (isFixed(vector)) {
			throw new FixedDimensionException(vector);
		}
	}

	/**
	 * @return null as default behaviour
	 */
	@Override
    public String getStorageUnit() {
		return null;
	}

	public final DBHelper getDbHelper() {
		return dbHelper;
	}

	/**
	 * Whether the given type is assignable to the type supported by this storage.
	 */
	@Override
    public boolean isSupported(Class aClass) {
		return supportedType.isAssignableFrom(aClass);
	}

	/**
	 * Analyzes the storage table.
	 * 
	 * @throws SQLException
	 *         if sql problems occurred
	 */
	public final void analyzeTable() throws SQLException {
		PooledConnection statementCache = borrowWriteConnection();
		try (Statement theStm = statementCache.createStatement()) {
			dbHelper.analyzeTable(theStm, plainTableName);
		} finally {
			releaseWriteConnection(statementCache);
		}
	}
	
	/**
	 * Writes the statement dropping this table to the {@link PrintWriter}, or drops the table
	 * directly if no writer is given. Can not be reversed.
	 * 
	 * @param out
	 *        the stream, where dropTable should write into
	 * @throws SQLException
	 *         if dropping the table failed
	 */
	public final void dropTable(PrintWriter out) throws SQLException {
		if (out == null) {
			dropTable();
		} else {
			writeDropTable(out);
		}
	}

	public void writeDropTable(PrintWriter out) {
		StringBuilder sql = new StringBuilder();
		sql.append("DROP TABLE ").append(tblName);
		out.write(sql.toString());
		out.println(';');
	}

	public void dropTable(PooledConnection connection) throws SQLException {
	    String sql = "DROP TABLE " + tblName;
	    try (Statement stm = connection.createStatement()) {
	        // no check if table exits
	        stm.execute(sql);
	    } catch (SQLException ex) {
	        // A failing drop, for example of a missing table, is only logged; the commit runs
	        // anyway.
	        Logger.info("Failed to drop '" + tblName + "'", this);
	    }

	    connection.commit();
	}

	/**
	 * Creates the table of this storage with its configured {@link StorageTableSetup}.
	 * 
	 * @throws SQLException
	 *         if creating the table failed
	 */
	public final void createTable() throws SQLException {
		PooledConnection connection = borrowWriteConnection();
		try {
			_tableSetup.createTable(this, connection);
			connection.commit();
		} finally {
			releaseWriteConnection(connection);
		}
	}

	/**
	 * Drops the table of this storage. Can not be reversed.
	 * 
	 * @throws SQLException
	 *         if something went wrong in sql generation
	 */
	public final void dropTable() throws SQLException {
	    PooledConnection connection = borrowWriteConnection();
	    try {
	        dropTable(connection); // no check if table exits
	    } finally {
	        releaseWriteConnection(connection);
	    }
	}

    protected final int setVector(PreparedStatement stmt, Object[] vector, int offset, String storageType)
            throws SQLException {
		for (int i = 0; i < getDimension(); i++) {
			Object v = vector[i];
			// ALL is passed on as null here. The filters these statements use compare every
			// coordinate, so ALL is no wildcard in them.
			if (v == DimensionalStorage.ALL) {
				v = null;
			}
			setCoordValue(i, stmt, offset++, v);
		}
		if (storageType != null) {
			stmt.setString(offset++, storageType);
		}
		return offset;
	}
	
	protected final int setNonNullVector(PreparedStatement stmt, Object[] vector, int offset, String storageType)
            throws SQLException {
		for (int i = 0; i < getDimension(); i++) {
			Object v = vector[i];
			// Skips ALL coordinates exactly as appendPartialKeyFilter omits their conditions; both
			// must agree or every later parameter shifts. A null storageType binds no entry kind,
			// for statements without the entry kind filter.
			if (v != DimensionalStorage.ALL) {
				setCoordValue(i, stmt, offset++, v);
			}
		}
		if (storageType != null) {
			stmt.setString(offset++, storageType);
		}
		return offset;
	}

	/**
	 * Gets all revisions in which some of the tuple with given key have been changed, sorted in
	 * ascending order.
	 */
	public List<Long> getChangeRevisions(DimensionalKey key) {
        return getChangeRevisions(key, Revision.CURRENT);
    }
    
    public List<Long> getChangeRevisions(Object[] key) {
        return getChangeRevisions(key, Revision.CURRENT);
    }
    
    public List<Long> getChangeRevisions(DimensionalKey key, Revision revision) {
        return getChangeRevisions(key.asVector(), revision);
	}

    public List<Long> getChangeRevisions(Object[] key, Revision revision) {
		PooledConnection readConnection = borrowReadConnection();
		try {
			List<Long> result = new ArrayList<>();
			StringBuilder select = new StringBuilder(256);
			// Only rows valid at the requested revision count. Each number is the REV_MIN of such
			// a row, distinct and ascending through the DR alias.
			select.append("SELECT DISTINCT(" + _revisionMinColumnRef + ") DR FROM ").append(tblName);
			boolean allNull = DimUtil.nullCount(key) == getNumDimensions();
			
			boolean hasCondition = false;
			if (!allNull) {
				hasCondition = appendPartialKeyFilter(select, key, hasCondition);
			}
			hasCondition = appendEntryKindFilter(select, hasCondition);
			hasCondition = appendVersionSearch(select, hasCondition);
			
			select.append(" ORDER BY DR");
			try (PreparedStatement pstm = readConnection.prepareStatement(select.toString())) {
				int offset = 1;
				offset = setNonNullVector(pstm, key, offset, DimUtil.STORAGE_VALUE);
	            offset = setVersionArguments(pstm, offset, getCommitNo(revision));
				
				try (ResultSet res = pstm.executeQuery()) {
					while (res.next()) {
						result.add(res.getLong(1));
					}
				}
			} catch (SQLException sqx) {
				throw new DimensionFault(sqx);
			}
			return result;
		} finally {
			releaseReadConnection(readConnection);
		}
	}

	/**
	 * Configuration of a {@link DBStorage}.
	 */
	public interface Config extends PolymorphicConfiguration<DBStorage> {

		String CONNECTION_POOL = "connection-pool";

		String TABLE_NAME = "table-name";

		String KEY_COLUMNS = "key-columns";

		String VALUE_COLUMNS = "value-columns";

		String TYPE = "type";

		String FIXED_PROPERTY = "fixed";

		String VERSIONED_PROPERTY = "versioned";

		String AUTO_IDENTIFIER = "auto-identifier";

		/**
		 * The pool in which the storage stores its data.
		 */
		@Name(Config.CONNECTION_POOL)
		@StringDefault("default")
		String getConnectionPool();

		/**
		 * The SQL table in which the storage data is stored into.
		 */
		@Name(TABLE_NAME)
		String getTableName();

		/**
		 * The columns describing the key of the association modeling the storage.
		 */
		@Key("name")
		@Name(Config.KEY_COLUMNS)
		List<Column> getKeyColumns();

		/**
		 * The columns storing the values for a certain key of the association modeling the storage.
		 */
		@Key("name")
		@Name(Config.VALUE_COLUMNS)
		List<Column> getValueColumns();

		/**
		 * The Java type of the storeable values in the value columns.
		 */
		@Name(Config.TYPE)
		Class<?> getType();

		/**
		 * Whether the storage must not be modified.
		 */
		@Name(Config.FIXED_PROPERTY)
		boolean isFixed();

		/**
		 * Whether operations do not overwrite data in the storage, but set a maximum revision for
		 * existing entries, instead.
		 */
		@Name(Config.VERSIONED_PROPERTY)
		boolean isVersioned();

		/**
		 * Whether a system identifier is used as secondary key for coordinates.
		 */
		@Name(Config.AUTO_IDENTIFIER)
		boolean hasAutoIdentifier();
		
		/**
		 * A {@link StorageTableSetup} for setting up the storage table.
		 */
		@ItemDefault(DefaultDBTableSetup.Config.class)
		@ImplementationClassDefault(DefaultDBTableSetup.class)
		StorageTableSetup.Config getTableSetup();
		
		/**
		 * Configuration for a key or value column of a {@link DBStorage}.
		 */
		public interface Column extends NamedConfiguration {
			
			String DB_NAME = "db-name";

			String TYPE = "type";

			String MANDATORY = "mandatory";

			String BINARY = "binary";

			String DB_TYPE = "db-type";

			String DB_SIZE = "db-size";

			String DB_PRECISION = "db-precision";

			/**
			 * The name of the column.
			 */
			String getName();

			/**
			 * The type describing the storeable values that can be in that column of the storage
			 * table.
			 */
			@Name(Column.TYPE)
			MOPrimitive getType();

			/**
			 * The database name of the column.
			 */
			@Name(Column.DB_NAME)
			String getDBNameOrDefault();

			/**
			 * Whether a value in this column is required.
			 */
			@Name(Column.MANDATORY)
			boolean isMandatory();

			/**
			 * If <code>true</code>, string values in this column are ordered by binary collation.
			 */
			@Name(Column.BINARY)
			boolean isBinary();

			/**
			 * The database type of the column.
			 * 
			 * <p>
			 * The default type for a column is {@link #getType() inferred} from the column's type.
			 * </p>
			 */
			@Name(Column.DB_TYPE)
			@Nullable
			@NullDefault
			DBType getDBTypeOrNull();

			/**
			 * The database size of the column, or {@link DBStorage#DEFAULT_DB_SIZE} for the default
			 * size of the column's type.
			 */
			@Name(Column.DB_SIZE)
			@IntDefault(DEFAULT_DB_SIZE)
			int getDBSizeOrDefault();

			/**
			 * The database precision of the column, or {@link DBStorage#DEFAULT_DB_PRECISION} for
			 * the default precision of the column's type.
			 */
			@Name(Column.DB_PRECISION)
			@IntDefault(DEFAULT_DB_PRECISION)
			int getDBPrecisionOrDefault();
		}
	}
}
