/*
 * Converts between Date and text with a pattern given on each call, building a new
 * SimpleDateFormat every time.
 */
package app.common;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String formatDate(Date date, String formatStr) {
		return new SimpleDateFormat(formatStr).format(date);
	}

	public static Date parseDate(String param, String formatStr) {
		Date date = null;

		// Null or empty text and text the pattern cannot parse both give null.
		if (!TextUtils.isEmpty(param)) {
			SimpleDateFormat format = new SimpleDateFormat(formatStr);
			try {
				date = format.parse(param);
			} catch (ParseException e) {
				date = null;
			}
		}

		return date;
	}
}
