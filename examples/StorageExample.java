/*
 * Sets up an in-memory H2 database behind a connection pool registry, registers a numeric storage
 * keyed by product and day on it, then writes, commits, reads and overwrites sales figures. The
 * pool module is started first, and the storage configuration refers to that pool by its name
 * "default". Both modules share one instantiation context.
 */
import com.cyrarix.basic.config.ConfigurationItem;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.basic.sql.ConnectionPoolRegistry;
import com.cyrarix.dob.attr.MOPrimitive;
import com.cyrarix.knowledge.service.Revision;
import com.cyrarix.perf.db.DBNumericStorage;
import com.cyrarix.perf.db.DBStorage;
import com.cyrarix.perf.db.DBStorageRegistry;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stores daily sales per product in a versioned storage of an in-memory H2 database.
 */
public class StorageExample {

	public static void main(String[] args) throws Exception {
		InstantiationContext context = new InstantiationContext();

		ConnectionPoolRegistry.Config pools = TypedConfiguration.newConfigItem(ConnectionPoolRegistry.Config.class);
		ConnectionPoolRegistry.Config.PoolConfig pool =
			TypedConfiguration.newConfigItem(ConnectionPoolRegistry.Config.PoolConfig.class);
		set(pool, "name", "default");
		set(pool, "url", "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1");
		// The map key and the pool's name property are both "default", the pool name the sales
		// storage configuration uses below.
		pools.getPools().put("default", pool);
		// startUp first checks any modules the service declares as dependencies, then builds the
		// service through the context, replacing an earlier one.
		ConnectionPoolRegistry.Module.INSTANCE.startUp(context, pools);

		DBStorage.Config sales = DBStorage.config(DBNumericStorage.class, "default", "SALES",
			new DBStorage.Config.Column[] { DBStorage.createStringColumn("product"),
				DBStorage.createColumn("day", MOPrimitive.DATE) },
			DBStorage.createSingleDoubleValueColumn(), Double.class, false, true, false);
		DBStorageRegistry.Config storages = TypedConfiguration.newConfigItem(DBStorageRegistry.Config.class);
		DBStorageRegistry.Config.StorageConfig entry =
			TypedConfiguration.newConfigItem(DBStorageRegistry.Config.StorageConfig.class);
		set(entry, "name", "sales");
		set(entry, "settings", sales);
		storages.getStorages().put("sales", entry);
		DBStorageRegistry.Module.INSTANCE.startUp(context, storages);

		DBNumericStorage storage = (DBNumericStorage) DBStorageRegistry.getInstance().getStorage("sales");
		// The table is created before the first value is written.
		storage.createTable();

		SimpleDateFormat days = new SimpleDateFormat("yyyy-MM-dd");
		Date monday = days.parse("2026-12-14");
		Date tuesday = days.parse("2026-12-15");
		// Key entries follow the column order given above: product first, then day.
		storage.setValue(new Object[] { "apples", monday }, 12.5);
		storage.setValue(new Object[] { "apples", tuesday }, 7.0);
		storage.setValue(new Object[] { "pears", monday }, 3.25);
		// The returned revision is kept so the older value can be read back after the next commit.
		Revision first = storage.commit();

		System.out.println("apples on 2026-12-14: " + storage.getValue(new Object[] { "apples", monday }));
		System.out.println("sum of apples: " + storage.sum(new Object[] { "apples", null }));

		storage.setValue(new Object[] { "apples", monday }, 20.0);
		storage.commit();

		Object[] changed = { "apples", monday };
		System.out.println("apples on 2026-12-14 at revision " + first + ": " + storage.getValueAt(changed, first)
			+ ", now: " + storage.getValueAt(changed));
	}

	/**
	 * An unknown property name makes getProperty throw IllegalArgumentException; otherwise update
	 * stores the value in the item.
	 */
	private static void set(ConfigurationItem item, String property, Object value) {
		item.update(item.descriptor().getProperty(property), value);
	}
}
