/*
 * Keeps strings in one private SharedPreferences file, so values survive restarts and every
 * instance in the app sees the same data.
 */
package cn.valbetor.tiny;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key/value store shared by the host and page scripts.
 */
public class LocalStorage {

	private final SharedPreferences preferences;

	public LocalStorage(Context context) {
		preferences = context.getSharedPreferences("tiny_local_storage", Context.MODE_PRIVATE);
	}

	public void saveString(String key, String value, boolean flag) {
		// apply updates memory at once and disk in the background, so a following getString
		// already sees the value.
		preferences.edit().putString(key, value).apply();
	}

	public String getString(String key) {
		// A missing key gives null.
		return preferences.getString(key, null);
	}
}
