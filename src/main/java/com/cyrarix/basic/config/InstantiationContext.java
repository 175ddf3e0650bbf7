package com.cyrarix.basic.config;

import com.cyrarix.basic.ConfigurationError;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates objects from their configurations.
 */
public class InstantiationContext {

	/**
	 * The object the given configuration describes, created by the constructor
	 * <code>(InstantiationContext, Config)</code> of its implementation class;
	 * <code>null</code> for a <code>null</code> configuration.
	 * 
	 * @throws ConfigurationError
	 *         if the object can not be created.
	 */
	public <T> T getInstance(PolymorphicConfiguration<T> config) {
		if (config == null) {
			return null;
		}
		return newInstance(config.getImplementationClass(), config);
	}

	/**
	 * Creates an instance of the given class by its constructor
	 * <code>(InstantiationContext, Config)</code>.
	 * 
	 * @throws ConfigurationError
	 *         if the object can not be created.
	 */
	public <T> T newInstance(Class<? extends T> implementationClass, ConfigurationItem config) {
		try {
			return implementationClass.cast(TypedConfiguration.constructor(implementationClass).newInstance(this, config));
		} catch (InvocationTargetException ex) {
			throw error(implementationClass, ex.getCause());
		} catch (ReflectiveOperationException | IllegalArgumentException ex) {
			throw error(implementationClass, ex);
		} catch (ConfigurationException ex) {
			throw new ConfigurationError(ex);
		}
	}

	private static ConfigurationError error(Class<?> implementationClass, Throwable cause) {
		return new ConfigurationError(new ConfigurationException(
			"Creating " + implementationClass.getName() + " failed: " + cause.getMessage(), cause));
	}
}
