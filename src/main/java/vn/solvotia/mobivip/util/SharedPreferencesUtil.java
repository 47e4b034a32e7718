/*
 * Wraps one SharedPreferences file opened at construction; each getItem and saveItem overload is
 * picked by the type of its default or value. Every save applies its own editor, so the value is
 * readable at once while the disk write runs in the background.
 */
package vn.solvotia.mobivip.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Typed reads and writes of one SharedPreferences file (Const.PREFERENCE_NAME by default). */
public class SharedPreferencesUtil {
	private SharedPreferences mPreferences;

	public SharedPreferencesUtil(Context context) {
		this(context, Const.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public SharedPreferencesUtil(Context context, String name, int mode) {
		mPreferences = context.getSharedPreferences(name, mode);
	}

	public String getItem(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	/**
	 * Throws ClassCastException when the key holds a value of another type.
	 */
	public int getItem(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public boolean getItem(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void saveItem(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	public void saveItem(String key, int value) {
		mPreferences.edit().putInt(key, value).apply();
	}

	public void saveItem(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}
}
