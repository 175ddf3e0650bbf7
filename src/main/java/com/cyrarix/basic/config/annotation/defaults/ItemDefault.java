package com.cyrarix.basic.config.annotation.defaults;

import com.cyrarix.basic.config.ConfigurationItem;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The default of a configuration property is a new item of the given configuration type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ItemDefault {

	/**
	 * The value of the annotation.
	 */
	Class<? extends ConfigurationItem> value();
}
