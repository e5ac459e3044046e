package com.vellelia.yes.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.vellelia.yigo.standin.Types;

/** Stand-in for the platform: date helpers. */
public class DateUtil {
	public static String getDateFormatText(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	public static Date getDate(String text) {
		return Types.parseDate(text);
	}

	/** A new date, days after the given one; the given date is left as it is. */
	public static Date dateAdd(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}
}
