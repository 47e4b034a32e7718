package vn.solvotia.mobivip.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The first-run flag: true until the first start has gone to the guide. */
public class PreferenceManager {
	private static final String KEY_FIRST_TIME = "is_first_time";

	private static SharedPreferences getPreferences() {
		return GlobalApplication.getInstance().getSharedPreferences(Const.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/** Reads the flag without changing it. */
	public static boolean checkisFirstTime() {
		return getPreferences().getBoolean(KEY_FIRST_TIME, true);
	}

	/** Reads the flag and clears it: true once, for the start that shows the guide. */
	public static boolean isFirstTime() {
		boolean firstTime = checkisFirstTime();
		if (firstTime) {
			getPreferences().edit().putBoolean(KEY_FIRST_TIME, false).apply();
		}
		return firstTime;
	}
}
