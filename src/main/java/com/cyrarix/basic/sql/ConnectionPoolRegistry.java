package com.cyrarix.basic.sql;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.NamedConfiguration;
import com.cyrarix.basic.config.annotation.Key;
import com.cyrarix.basic.config.annotation.defaults.StringDefault;
import com.cyrarix.basic.module.ManagedClass;
import com.cyrarix.basic.module.TypedRuntimeModule;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The configured {@link ConnectionPool}s, by name.
 */
public class ConnectionPoolRegistry extends ManagedClass {

	/**
	 * Configuration of the {@link ConnectionPoolRegistry}.
	 */
	public interface Config extends ServiceConfiguration<ConnectionPoolRegistry> {

		/**
		 * The configurations of all pools.
		 */
		@Key("name")
		Map<String, PoolConfig> getPools();

		/**
		 * Configuration of one {@link ConnectionPool}.
		 */
		interface PoolConfig extends NamedConfiguration {

			/**
			 * The JDBC URL of the database.
			 */
			String getUrl();

			/**
			 * The database user.
			 */
			@StringDefault("sa")
			String getUser();

			/**
			 * The password of the user.
			 */
			@StringDefault("")
			String getPassword();
		}
	}

	/**
	 * The {@link TypedRuntimeModule} to build the {@link ConnectionPoolRegistry}.
	 */
	public static final class Module extends TypedRuntimeModule<ConnectionPoolRegistry> {

		/**
		 * Singleton instance of {@link Module}.
		 */
		public static final Module INSTANCE = new Module();

		private Module() {
		}

		@Override
		public Class<ConnectionPoolRegistry> getImplementation() {
			return ConnectionPoolRegistry.class;
		}
	}

	private final Map<String, ConnectionPool> _pools = new HashMap<>();

	/**
	 * Creates the {@link ConnectionPoolRegistry} with all its pools.
	 */
	public ConnectionPoolRegistry(InstantiationContext context, Config config) throws SQLException {
		super(context, config);
		for (Config.PoolConfig pool : config.getPools().values()) {
			_pools.put(pool.getName(), new ConnectionPool(pool.getUrl(), pool.getUser(), pool.getPassword()));
		}
	}

	/**
	 * The pool of the given name in the running registry.
	 * 
	 * @throws IllegalArgumentException
	 *         if there is no such pool.
	 */
	public static ConnectionPool getConnectionPool(String name) {
		ConnectionPool result = Module.INSTANCE.getImplementationInstance()._pools.get(name);
		if (result == null) {
			throw new IllegalArgumentException("No connection pool '" + name + "'.");
		}
		return result;
	}
}
