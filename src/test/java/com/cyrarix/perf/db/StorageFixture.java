package com.cyrarix.perf.db;

import com.cyrarix.basic.config.ConfigurationItem;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.basic.sql.ConnectionPoolRegistry;

/**
 * The shared in-memory H2 pool "default", started once, and storages on fresh tables.
 */
public final class StorageFixture {

	public static final InstantiationContext CONTEXT = new InstantiationContext();

	static {
		ConnectionPoolRegistry.Config pools = TypedConfiguration.newConfigItem(ConnectionPoolRegistry.Config.class);
		ConnectionPoolRegistry.Config.PoolConfig pool =
			TypedConfiguration.newConfigItem(ConnectionPoolRegistry.Config.PoolConfig.class);
		set(pool, "name", "default");
		set(pool, "url", "jdbc:h2:mem:test;DB_CLOSE_DELAY=-1");
		pools.getPools().put("default", pool);
		ConnectionPoolRegistry.Module.INSTANCE.startUp(CONTEXT, pools);
	}

	private StorageFixture() {
	}

	/** Sets a property of a configuration item. */
	public static void set(ConfigurationItem item, String property, Object value) {
		item.update(item.descriptor().getProperty(property), value);
	}

	/** Builds the storage of the given configuration on a new, empty table. */
	@SuppressWarnings("unchecked")
	public static <T extends DBStorage> T create(DBStorage.Config config) throws Exception {
		T storage = (T) CONTEXT.getInstance(config);
		storage.dropTable();
		storage.createTable();
		return storage;
	}

	/** Builds a storage of the given class on a new table with the given columns. */
	public static <T extends DBStorage> T create(Class<T> type, String table, DBStorage.Config.Column[] keys,
			DBStorage.Config.Column[] values, boolean fixed, boolean versioned, boolean autoId) throws Exception {
		return create(DBStorage.config(type, "default", table, keys, values, Object.class, fixed, versioned, autoId));
	}
}
