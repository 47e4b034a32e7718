package vn.solvotia.mobivip.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import vn.solvotia.mobivip.R;

/** Dates of the server ("yyyy-MM-dd HH:mm:ss") as the screens show them. */
public class DateUtil {
	private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** "Monday, 01/05/2024"; a value that is not a server date is returned as it is. */
	public static String getVietNameseDateFullFormat(String serverDate, Context context) {
		try {
			Date date = new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(serverDate);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			String[] days = context.getResources().getStringArray(R.array.array_day_of_week);
			return days[c.get(Calendar.DAY_OF_WEEK) - 1] + ", "
					+ new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
		} catch (Exception e) {
			return serverDate;
		}
	}

	/** The start of a server date read with the pattern, as "dd/MM/yyyy"; as it is when it doesn't parse. */
	public static String stringFormat(Context context, String serverDate, String pattern) {
		try {
			Date date = new SimpleDateFormat(pattern, Locale.US).parse(serverDate);
			return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
		} catch (Exception e) {
			return serverDate;
		}
	}
}
