package com.cyrarix.basic.module;

import com.cyrarix.basic.config.InstantiationContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts and holds the single running instance of a {@link ManagedClass}.
 */
public abstract class TypedRuntimeModule<T extends ManagedClass> {

	/** All modules created, by their class. */
	private static final Map<Class<?>, TypedRuntimeModule<?>> MODULES = new ConcurrentHashMap<>();

	private volatile T _instance;

	/**
	 * Creates a module, which is not started.
	 */
	protected TypedRuntimeModule() {
		MODULES.put(getClass(), this);
	}

	/**
	 * The class of the service this module starts.
	 */
	public abstract Class<T> getImplementation();

	/**
	 * The running service.
	 * 
	 * @throws IllegalStateException
	 *         if this module was never started.
	 */
	public T getImplementationInstance() {
		T result = _instance;
		if (result == null) {
			throw new IllegalStateException("Module " + getClass().getName() + " is not started.");
		}
		return result;
	}

	/**
	 * Whether this module is started.
	 */
	public boolean isActive() {
		return _instance != null;
	}

	/**
	 * Creates the service from the given configuration, replacing a service started before.
	 * 
	 * @throws IllegalStateException
	 *         if a module the service depends on (see {@link ServiceDependencies}) is not running.
	 */
	public void startUp(InstantiationContext context, ManagedClass.ServiceConfiguration<T> config) {
		ServiceDependencies dependencies = getImplementation().getAnnotation(ServiceDependencies.class);
		if (dependencies != null) {
			for (Class<?> dependency : dependencies.value()) {
				TypedRuntimeModule<?> module = MODULES.get(dependency);
				if (module == null || !module.isActive()) {
					throw new IllegalStateException(
						"Module " + dependency.getName() + " must be running to start " + getClass().getName());
				}
			}
		}
		_instance = context.newInstance(getImplementation(), config);
	}
}
