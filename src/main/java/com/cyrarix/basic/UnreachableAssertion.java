package com.cyrarix.basic;

/**
 * Signals that code was reached that can not be reached.
 */
public class UnreachableAssertion extends AssertionError {

	/**
	 * Creates an {@link UnreachableAssertion} with the given message.
	 */
	public UnreachableAssertion(String message) {
		super(message);
	}
}
