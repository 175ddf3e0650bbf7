package com.cyrarix.basic;

import java.util.logging.Level;

/**
 * Logging through {@link java.util.logging}, with a logger named after the caller's class.
 */
public final class Logger {

	private Logger() {
	}

	/**
	 * Logs an error with its cause.
	 */
	public static void error(String message, Throwable cause, Object caller) {
		logger(caller).log(Level.SEVERE, message, cause);
	}

	/**
	 * Logs a warning.
	 */
	public static void warn(String message, Object caller) {
		logger(caller).warning(message);
	}

	/**
	 * Logs an information.
	 */
	public static void info(String message, Object caller) {
		logger(caller).info(message);
	}

	private static java.util.logging.Logger logger(Object caller) {
		Class<?> callerClass = caller instanceof Class ? (Class<?>) caller : caller.getClass();
		return java.util.logging.Logger.getLogger(callerClass.getName());
	}
}
