package com.cyrarix.dob;

import com.cyrarix.dob.attr.MOPrimitive;

/**
 * The types of identifiers.
 */
public final class IdentifierTypes {

	/** The type of references to objects. */
	public static final MOPrimitive REFERENCE_MO_TYPE = MOPrimitive.TLID;

	private IdentifierTypes() {
	}
}
