/*
 * Tests how DBStorage configurations are built and turned into storages. This covers the static
 * config helpers, column defaults, instantiation through StorageFixture.CONTEXT, and the error for
 * an implementation without the expected constructor. It also covers DBStorageRegistry startup,
 * which builds only enabled storages by name and names a missing pool in its error. Entries are
 * built as typed configuration items, and their properties are set by name through
 * StorageFixture.set.
 */
package com.cyrarix.perf.db;

import static com.cyrarix.perf.db.DBStorage.*;
import static org.junit.Assert.*;

import com.cyrarix.basic.ConfigurationError;
import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.basic.sql.DBType;
import com.cyrarix.dob.attr.MOPrimitive;
import com.cyrarix.knowledge.service.Revision;

import java.sql.Date;
import java.sql.SQLException;

import org.junit.Test;

public class DBStorageRegistryTest {

	/**
	 * Offers only a Config constructor, unlike Ranged's (InstantiationContext, Config) one.
	 * config(...) is expected to reject it.
	 */
	public static class NoConfigConstructor extends DBStorage {
		public NoConfigConstructor(Config config) throws SQLException {
			super(new InstantiationContext(), config);
		}
	}

	private static final Config.Column[] KEYS = { createStringColumn("product"), createColumn("day", MOPrimitive.DATE) };

	private static DBStorageRegistry.Config.StorageConfig entry(String name, Config settings) {
		DBStorageRegistry.Config.StorageConfig result =
			TypedConfiguration.newConfigItem(DBStorageRegistry.Config.StorageConfig.class);
		StorageFixture.set(result, "name", name);
		StorageFixture.set(result, "settings", settings);
		return result;
	}

	private static DBStorageRegistry.Config registry(String name, Config settings) {
		DBStorageRegistry.Config result = TypedConfiguration.newConfigItem(DBStorageRegistry.Config.class);
		// The map key and the entry name are the same string.
		result.getStorages().put(name, entry(name, settings));
		return result;
	}

	private static DBStorage build(Config config) {
		DBStorage result = StorageFixture.CONTEXT.getInstance(config);
		// The built storage keeps the exact config object it was built from.
		assertSame(config, result.getConfig());
		return result;
	}

	@Test
	public void configurationsGiveStoragesReportingThem() {
		Config.Column[] keys = { createStringColumn("productId"), createColumn("count", Integer.class),
			createIdColumn("ref"), createIdColumnMandatory("owner") };
		Config.Column[] values = { createColumn("amount", MOPrimitive.DOUBLE), createStringColumn("note", 40) };
		// The arguments after the value columns are the supported value class, fixed, versioned
		// and autoId. Number as the class accepts Double but not Object.
		DBStorage all = build(config(DBStorage.class, "default", "S7_A", keys, values, Number.class, true, false, true));
		assertArrayEquals(new String[] { "productId", "count", "ref", "owner" }, all.getDimensions());
		assertEquals(4, all.getNumDimensions());
		assertEquals(2, all.getValueColumnCount());
		assertTrue(all.hasAutoIdentifier());
		assertTrue(all.isSupported(Double.class));
		assertFalse(all.isSupported(Object.class));
		assertTrue(all.isFixed(null));
		assertFalse(all.getConfig().isVersioned());
		assertFalse(all.getConfig().getKeyColumns().get(2).isMandatory());
		assertTrue(all.getConfig().getKeyColumns().get(3).isMandatory());

		// configNoAutoId drops the autoId argument. Here the storage is not fixed and is
		// versioned.
		DBStorage noId = build(configNoAutoId(DBStorage.class, "default", "S7_B", KEYS, values, String.class, false, true));
		assertFalse(noId.hasAutoIdentifier());
		assertTrue(noId.isSupported(String.class));
		assertFalse(noId.isFixed(null));
		assertTrue(noId.getConfig().isVersioned());

		// configDoubleValue fixes the supported class to Double, so Integer is refused.
		DBStorage dbl = build(configDoubleValue(DBNumericStorage.class, "default", "S7_C", KEYS,
			createSingleDoubleValueColumn(), false, true, true));
		assertTrue(dbl instanceof DBNumericStorage);
		assertTrue(dbl.hasAutoIdentifier() && dbl.isSupported(Double.class) && !dbl.isSupported(Integer.class));
		assertFalse(dbl.isFixed(null));
		assertTrue(dbl.getConfig().isVersioned());
		assertEquals(1, dbl.getValueColumnCount());

		DBStorage dblNoId = build(configDoubleValueNoAutoId(DBStorage.class, "default", "S7_D", KEYS,
			createSingleDoubleValueColumn(), true, false));
		assertFalse(dblNoId.hasAutoIdentifier());
		assertTrue(dblNoId.isSupported(Double.class) && dblNoId.isFixed(null));
		assertFalse(dblNoId.getConfig().isVersioned());
	}

	@Test
	public void unsetColumnPropertiesFallBackToTypeDefaults() {
		// createStringColumn defaults to size 30, and a String.class column to 254. Integer and ID
		// columns carry no size. Explicit LONG settings of 19 and 4 are kept.
		assertColumn(DBType.STRING, 30, 0, createStringColumn("a"));
		assertColumn(DBType.STRING, 254, 0, createColumn("a", String.class));
		assertColumn(DBType.INTEGER, 0, 0, createColumn("a", MOPrimitive.INTEGER));
		assertColumn(DBType.ID, 0, 0, createIdColumn("a"));
		assertColumn(DBType.LONG, 19, 4, createColumn("a", MOPrimitive.DOUBLE, false, DBType.LONG, 19, 4));
		assertEquals("VALUE", getDBName(createSingleDoubleValueColumn()[0]));
		// The database name upper-cases camel case with underscores, and the single double value
		// column is named VALUE.
		assertEquals("PRODUCT_ID", getDBName(createStringColumn("productId")));
	}

	private static void assertColumn(DBType type, int size, int precision, Config.Column column) {
		assertEquals(type, getDBType(column));
		assertEquals(size, getDBSize(column));
		assertEquals(precision, getDBPrecision(column));
	}

	@Test
	public void implementationWithoutConfigConstructorIsConfigurationError() {
		// The failure surfaces when the configuration is created, as a ConfigurationError that
		// wraps a ConfigurationException and names the class.
		ConfigurationError error = assertThrows(ConfigurationError.class, () -> config(NoConfigConstructor.class,
			"default", "S7_E", KEYS, createSingleDoubleValueColumn(), Double.class, false, true, false));
		assertTrue(error.getCause() instanceof ConfigurationException);
		assertTrue(error.getMessage().contains(NoConfigConstructor.class.getName()));
	}

	@Test
	public void registryBuildsEnabledStoragesThatStoreValues() throws Exception {
		DBStorageRegistry.Config config = registry("sales", config(DBNumericStorage.class, "default", "S7_SALES",
			KEYS, createSingleDoubleValueColumn(), Double.class, false, true, false));
		DBStorageRegistry.Config.StorageConfig off = entry("off", configNoAutoId(DBStorage.class,
			"default", "S7_OFF", KEYS, createSingleDoubleValueColumn(), Double.class, false, true));
		// Disabled entries are skipped at startup: the registry has no "off" storage and holds
		// exactly one storage.
		StorageFixture.set(off, "enabled", false);
		config.getStorages().put("off", off);
		DBStorageRegistry.Module.INSTANCE.startUp(StorageFixture.CONTEXT, config);

		DBStorageRegistry registry = DBStorageRegistry.getInstance();
		assertNull(registry.getStorage("off"));
		assertEquals(1, registry.getStorages().size());
		// The collection of storages cannot be modified.
		assertThrows(UnsupportedOperationException.class, () -> registry.getStorages().clear());
		DBNumericStorage sales = (DBNumericStorage) registry.getStorage("sales");
		assertSame(sales, registry.getStorages().iterator().next());
		// Dropping and recreating the table starts the test from an empty table.
		sales.dropTable();
		sales.createTable();
		Object[] vector = { "apples", Date.valueOf("2026-12-14") };
		sales.setValue(vector, 12.5);
		Revision first = sales.commit();
		sales.setValue(vector, 20.0);
		sales.commit();
		assertEquals(12.5, sales.getValueAt(vector, first));
		assertEquals(20.0, sales.getValue(vector), 0);
	}

	@Test
	public void storageOfMissingPoolFailsNamingThePool() {
		// The pool name "S7_nopool" is not configured. startUp fails with a message that quotes
		// the name.
		DBStorageRegistry.Config config = registry("lost", configDoubleValue(DBNumericStorage.class, "S7_nopool",
			"S7_LOST", KEYS, createSingleDoubleValueColumn(), false, true, false));
		ConfigurationError error = assertThrows(ConfigurationError.class,
			() -> DBStorageRegistry.Module.INSTANCE.startUp(StorageFixture.CONTEXT, config));
		assertTrue(error.getMessage(), error.getMessage().contains("'S7_nopool'"));
	}
}
