package com.cyrarix.basic.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The modules that must be running before the annotated {@link ManagedClass} is started.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceDependencies {

	/**
	 * The modules the annotated service depends on.
	 */
	Class<? extends TypedRuntimeModule<?>>[] value();
}
