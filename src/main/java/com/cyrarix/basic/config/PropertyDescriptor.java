package com.cyrarix.basic.config;

import com.cyrarix.basic.config.annotation.Name;
import com.cyrarix.basic.config.annotation.defaults.BooleanDefault;
import com.cyrarix.basic.config.annotation.defaults.ImplementationClassDefault;
import com.cyrarix.basic.config.annotation.defaults.IntDefault;
import com.cyrarix.basic.config.annotation.defaults.ItemDefault;
import com.cyrarix.basic.config.annotation.defaults.StringDefault;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A property of a configuration interface, given by its getter.
 */
public class PropertyDescriptor {

	private final String _name;

	private final Method _getter;

	PropertyDescriptor(Method getter) {
		_name = propertyName(getter);
		_getter = getter;
	}

	/**
	 * The name of the property.
	 */
	public String getName() {
		return _name;
	}

	/**
	 * The property name of a getter: the value of its {@link Name} annotation, else the getter's
	 * name without <code>get</code>, <code>is</code> or <code>has</code>, with its camel case parts
	 * lower case and separated by <code>-</code>.
	 */
	static String propertyName(Method getter) {
		Name name = getter.getAnnotation(Name.class);
		if (name != null) {
			return name.value();
		}
		String plain = getter.getName().replaceFirst("^(get|is|has)(?=[A-Z])", "");
		return plain.replaceAll("([a-z0-9])([A-Z])", "$1-$2").toLowerCase(Locale.ROOT);
	}

	/**
	 * The value of the property when none is set.
	 */
	Object createDefault() {
		StringDefault stringDefault = _getter.getAnnotation(StringDefault.class);
		if (stringDefault != null) {
			return stringDefault.value();
		}
		IntDefault intDefault = _getter.getAnnotation(IntDefault.class);
		if (intDefault != null) {
			return intDefault.value();
		}
		BooleanDefault booleanDefault = _getter.getAnnotation(BooleanDefault.class);
		if (booleanDefault != null) {
			return booleanDefault.value();
		}
		ItemDefault itemDefault = _getter.getAnnotation(ItemDefault.class);
		if (itemDefault != null) {
			ConfigurationItem item = TypedConfiguration.newConfigItem(itemDefault.value());
			ImplementationClassDefault implementation = _getter.getAnnotation(ImplementationClassDefault.class);
			if (implementation != null) {
				item.update(item.descriptor().getProperty("class"), implementation.value());
			}
			return item;
		}
		Class<?> type = _getter.getReturnType();
		if (type == List.class) {
			return new ArrayList<>();
		}
		if (type == Map.class) {
			return new LinkedHashMap<>();
		}
		return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
	}
}
