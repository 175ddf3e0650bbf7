package com.cyrarix.basic.module;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.PolymorphicConfiguration;

/**
 * A service started by a {@link TypedRuntimeModule}.
 */
public class ManagedClass {

	/**
	 * Configuration of a {@link ManagedClass}.
	 */
	public interface ServiceConfiguration<S extends ManagedClass> extends PolymorphicConfiguration<S> {
		// Only the implementation class.
	}

	private final ServiceConfiguration<?> _config;

	/**
	 * Creates a {@link ManagedClass} from its configuration.
	 */
	public ManagedClass(InstantiationContext context, ServiceConfiguration<?> config) {
		_config = config;
	}

	/**
	 * The configuration this service was created from.
	 */
	public ServiceConfiguration<?> getConfig() {
		return _config;
	}
}
