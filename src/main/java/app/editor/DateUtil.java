/*
 * Compares two epoch-millisecond times by calendar date in the default time zone, ignoring time of
 * day. For example, 23:59 and 00:01 on the next day give false. One Calendar instance is reused
 * for both reads.
 */
package app.editor;

import java.util.Calendar;

public class DateUtil {
	
	public static boolean isSameDay(long millis0, long millis1) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis0);
		int year0 = calendar.get(Calendar.YEAR);
		int month0 = calendar.get(Calendar.MONTH);
		int day0 = calendar.get(Calendar.DAY_OF_MONTH);
		
		calendar.setTimeInMillis(millis1);
		int year1 = calendar.get(Calendar.YEAR);
		int month1 = calendar.get(Calendar.MONTH);
		int day1 = calendar.get(Calendar.DAY_OF_MONTH);
		
		return (year0 == year1 && month0 == month1 && day0 == day1);
	}
}
