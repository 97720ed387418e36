/*
 * Wraps one private SharedPreferences file, chosen by name when the object is made. Each getter
 * reads the file directly, and each setter writes one key through its own editor.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file by name. A missing string reads as "".
 */
public class PrefsManager {
	private final SharedPreferences preferences;

	public PrefsManager(Context context, String prefsName) {
		preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void putString(String key, String value) {
		// commit() writes before it returns, unlike apply(), and its boolean result is dropped.
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
