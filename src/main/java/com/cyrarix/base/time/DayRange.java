package com.cyrarix.base.time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Days.
 */
public final class DayRange {

	private DayRange() {
	}

	/**
	 * A new format for days, <code>yyyy-MM-dd</code>.
	 */
	public static DateFormat getDayRangeFormat() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}
}
