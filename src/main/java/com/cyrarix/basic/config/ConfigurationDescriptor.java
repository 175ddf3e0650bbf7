/*
 * Collects the properties of a configuration interface from its public getters, keyed by property
 * name, and looks them up by name, failing for unknown names.
 */
package com.cyrarix.basic.config;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The properties of a configuration interface.
 */
public class ConfigurationDescriptor {

	private final Class<?> _type;

	private final Map<String, PropertyDescriptor> _properties = new HashMap<>();

	ConfigurationDescriptor(Class<?> type) {
		_type = type;
		for (Method method : type.getMethods()) {
			// Instance methods with no parameters and a non-void result count; descriptor() of
			// ConfigurationItem is excluded, so it never becomes a property.
			boolean getter = method.getParameterCount() == 0 && method.getReturnType() != void.class
				&& !Modifier.isStatic(method.getModifiers()) && method.getDeclaringClass() != ConfigurationItem.class;
			if (getter) {
				PropertyDescriptor property = new PropertyDescriptor(method);
				_properties.put(property.getName(), property);
			}
		}
	}

	/**
	 * The property of the given name.
	 * 
	 * @throws IllegalArgumentException
	 *         if there is no such property.
	 */
	public PropertyDescriptor getProperty(String name) {
		PropertyDescriptor result = _properties.get(name);
		if (result == null) {
			throw new IllegalArgumentException("No property '" + name + "' in " + _type.getName());
		}
		return result;
	}
}
