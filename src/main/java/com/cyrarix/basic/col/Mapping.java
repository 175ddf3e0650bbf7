package com.cyrarix.basic.col;

/**
 * A function from source to destination objects.
 */
public interface Mapping<S, D> {

	/**
	 * The destination object of the given source.
	 */
	D map(S source);
}
