/*
 * Formats dates as text relative to the current time.
 */
package com.zalravio.wilda;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

public class Helper {

	/**
	 * A short time relative to now, such as "5 min. ago" or "Yesterday"; older dates show as a
	 * date.
	 */
	public static String toNiceTimestamp(Context context, Date date) {
		// MINUTE_IN_MILLIS as the minimum resolution means no unit finer than minutes is shown,
		// and FORMAT_ABBREV_RELATIVE shortens the unit names.
		return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
	}
}
