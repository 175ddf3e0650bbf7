package com.cyrarix.perf.db;

import static org.junit.Assert.*;

import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.dob.attr.MOPrimitive;
import com.cyrarix.knowledge.service.Revision;

import java.sql.Date;

import org.junit.Test;

public class DBStorageRegistryTest {

	private static DBStorageRegistry.Config.StorageConfig entry(String name, DBStorage.Config settings) {
		DBStorageRegistry.Config.StorageConfig result =
			TypedConfiguration.newConfigItem(DBStorageRegistry.Config.StorageConfig.class);
		StorageFixture.set(result, "name", name);
		StorageFixture.set(result, "settings", settings);
		return result;
	}

	@Test
	public void registryBuildsEnabledStoragesThatStoreValues() throws Exception {
		DBStorage.Config.Column[] keys =
			{ DBStorage.createStringColumn("product"), DBStorage.createColumn("day", MOPrimitive.DATE) };
		DBStorageRegistry.Config config = TypedConfiguration.newConfigItem(DBStorageRegistry.Config.class);
		config.getStorages().put("sales", entry("sales", DBStorage.config(DBNumericStorage.class, "default",
			"REG_SALES", keys, DBStorage.createSingleDoubleValueColumn(), Double.class, false, true, false)));
		DBStorageRegistry.Config.StorageConfig off = entry("off", DBStorage.configNoAutoId(DBStorage.class,
			"default", "REG_OFF", keys, DBStorage.createSingleDoubleValueColumn(), Double.class, false, true));
		StorageFixture.set(off, "enabled", false);
		config.getStorages().put("off", off);
		DBStorageRegistry.Module.INSTANCE.startUp(StorageFixture.CONTEXT, config);

		DBStorageRegistry registry = DBStorageRegistry.getInstance();
		assertNull(registry.getStorage("off"));
		assertEquals(1, registry.getStorages().size());
		DBNumericStorage sales = (DBNumericStorage) registry.getStorage("sales");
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
}
