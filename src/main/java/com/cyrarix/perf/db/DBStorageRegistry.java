package com.cyrarix.perf.db;

import com.cyrarix.basic.config.EnabledConfiguration;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.annotation.Key;
import com.cyrarix.basic.module.ManagedClass;
import com.cyrarix.basic.module.ServiceDependencies;
import com.cyrarix.basic.module.TypedRuntimeModule;
import com.cyrarix.basic.sql.ConnectionPool;
import com.cyrarix.basic.sql.ConnectionPoolRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The central registry for storages in context of {@link DimUtil}s storage-API.
 */
@ServiceDependencies({
	// The connection pool registry must be running before storages are created here.
	ConnectionPoolRegistry.Module.class
})
public class DBStorageRegistry extends ManagedClass {

	/**
	 * Configuration for the {@link DBStorage}s.
	 */
	public interface Config extends ServiceConfiguration<DBStorageRegistry> {
		
		/**
		 * The configurations of all storages.
		 */
		@Key("name")
		Map<String, StorageConfig> getStorages();

		/**
		 * Configuration for a single storage.
		 */
		public interface StorageConfig extends EnabledConfiguration {
			/**
			 * The settings for the {@link DBStorage} that will be instantiated for this
			 * {@link StorageConfig}.
			 */
			DBStorage.Config getSettings();

		}

    }
    
	/**
	 * The {@link TypedRuntimeModule} to build the {@link DBStorageRegistry}.
	 */
	public static final class Module extends TypedRuntimeModule<DBStorageRegistry> {

		/**
		 * Singleton instance of {@link Module}.
		 */
		public static final Module INSTANCE = new Module();

		/**
		 * Only INSTANCE exists.
		 */
		private Module() {
		}

		public Class<DBStorageRegistry> getImplementation() {
			return DBStorageRegistry.class;
		}
	}
	
	/** The constructor signature of the {@link DBStorage}-implementations for instantiation. */
	private static final Class<?>[] CONSTRUCTOR_SIGNATURE = { ConnectionPool.class, DBStorage.Config.class };

    private final Map<String, DBStorage> _storages;

    /**
     * Creates a {@link DBStorageRegistry}.
     */
	public DBStorageRegistry(InstantiationContext context, Config config) {
        super(context, config);

		// All enabled storages are created eagerly when the registry is built.
		_storages = createStorages(context, config);
        
    }
    
	static Map<String, DBStorage> createStorages(InstantiationContext context, Config config) {
        Map<String, DBStorage> storages = new HashMap<>();
        for (Config.StorageConfig storageConfig : config.getStorages().values()) {
			// Disabled entries are never created, so getStorage returns null for their names.
			if (!storageConfig.isEnabled()) {
				continue;
            }
			DBStorage storage = context.getInstance(storageConfig.getSettings());
			// Keyed by configured name, which is unique because the map is keyed by "name".
			storages.put(storageConfig.getName(), storage);
        }
        return storages;
    }
	
	/**
	 * The storages configured for this {@link DBStorageRegistry}.
	 */
	public Collection<DBStorage> getStorages() {
		// Read-only view; callers cannot add or remove storages.
		return Collections.unmodifiableCollection(_storages.values());
    }
    
	/**
	 * The storage with the given name or <code>null</code> if the DBStorageRegistry lacks such
	 * storage.
	 */
	public DBStorage getStorage(String name) {
		return _storages.get(name);
    }

    /**
	 * The instance of the {@link DBStorageRegistry}.
     */
	public static DBStorageRegistry getInstance() {
		return Module.INSTANCE.getImplementationInstance();
    }
    
}
