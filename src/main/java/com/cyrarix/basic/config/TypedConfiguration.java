package com.cyrarix.basic.config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates items of configuration interfaces.
 */
public final class TypedConfiguration {

	private TypedConfiguration() {
	}

	/**
	 * A new item of the given configuration interface. Every getter returns the value set by
	 * {@link ConfigurationItem#update(PropertyDescriptor, Object)}, else the property's default.
	 */
	public static <T extends ConfigurationItem> T newConfigItem(Class<T> type) {
		ConfigurationDescriptor descriptor = new ConfigurationDescriptor(type);
		Map<String, Object> values = new HashMap<>();
		Object item = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
				case "descriptor":
					return descriptor;
				case "update":
					values.put(((PropertyDescriptor) args[0]).getName(), args[1]);
					return null;
				case "equals":
					return proxy == args[0];
				case "hashCode":
					return System.identityHashCode(proxy);
				case "toString":
					return type.getSimpleName() + values;
				default:
					PropertyDescriptor property = descriptor.getProperty(PropertyDescriptor.propertyName(method));
					// Defaults are kept, so that collections and items can be changed by callers.
					return values.computeIfAbsent(property.getName(), name -> property.createDefault());
			}
		});
		return type.cast(item);
	}

	/**
	 * A new item of the configuration interface the given implementation class is created from,
	 * with that class as implementation class.
	 * 
	 * @throws ConfigurationException
	 *         if the class has no constructor <code>(InstantiationContext, Config)</code>.
	 */
	@SuppressWarnings("unchecked")
	public static <C extends ConfigurationItem> C createConfigItemForImplementationClass(Class<?> implementationClass)
			throws ConfigurationException {
		Class<?> configType = constructor(implementationClass).getParameterTypes()[1];
		C result = newConfigItem((Class<C>) configType);
		result.update(result.descriptor().getProperty("class"), implementationClass);
		return result;
	}

	/**
	 * The constructor <code>(InstantiationContext, Config)</code> of the given class.
	 */
	static Constructor<?> constructor(Class<?> implementationClass) throws ConfigurationException {
		for (Constructor<?> constructor : implementationClass.getConstructors()) {
			Class<?>[] parameters = constructor.getParameterTypes();
			if (parameters.length == 2 && parameters[0] == InstantiationContext.class
				&& ConfigurationItem.class.isAssignableFrom(parameters[1])) {
				return constructor;
			}
		}
		throw new ConfigurationException(
			"No constructor (InstantiationContext, Config) in " + implementationClass.getName());
	}
}
