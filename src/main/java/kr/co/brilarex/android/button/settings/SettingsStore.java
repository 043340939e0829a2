/*
 * Wraps the default SharedPreferences with a separate in-memory cache for each value type. Writes
 * commit synchronously and update the cache only when the commit succeeds. Reads check the cache
 * first, fall back to the preferences, and cache what they read, defaults included. All state is
 * static, so every caller shares one preferences instance and one set of caches, and a read that
 * throws returns false, -1 or an empty string.
 */
package kr.co.brilarex.android.button.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

public class SettingsStore {

	/**
	 * Set from the first Context passed to any method and kept for all later calls, whatever
	 * context they pass.
	 */
	private static SharedPreferences prefs = null;
	// In-memory copies of values already read from or committed to the preferences
	private static HashMap boolCache = null;
	/**
	 * Each value type has its own map, so a key cached by getInt is not visible to getLong or
	 * getString.
	 */
	private static HashMap intCache = null;
	private static HashMap longCache = null;
	private static HashMap stringCache = null;

	/**
	 * Creates the map on first use. It returns null for a key not yet cached, which callers treat
	 * as a miss.
	 */
	private static Boolean getCachedBoolean(String prefKey) {
		if (boolCache == null)
			boolCache = new HashMap();
		return (Boolean) boolCache.get(prefKey);
	}

	/**
	 * commit returns false on failure, and the cache then keeps its previous value for the key.
	 */
	public static void putInt(Context context, String prefKey, int value) {
		try {
			if (prefs == null)
				prefs = PreferenceManager.getDefaultSharedPreferences(context);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(prefKey, value);
			if (editor.commit())
				cacheInt(prefKey, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void putLong(Context context, String prefKey, long value) {
		try {
			if (prefs == null)
				prefs = PreferenceManager.getDefaultSharedPreferences(context);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(prefKey, value);
			if (editor.commit())
				cacheLong(prefKey, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void putString(Context context, String prefKey, String value) {
		try {
			if (prefs == null)
				prefs = PreferenceManager.getDefaultSharedPreferences(context);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString(prefKey, value);
			if (editor.commit())
				cacheString(prefKey, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void putBoolean(Context context, String prefKey, boolean value) {
		try {
			if (prefs == null)
				prefs = PreferenceManager.getDefaultSharedPreferences(context);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(prefKey, value);
			if (editor.commit())
				cacheBoolean(prefKey, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void cacheInt(String prefKey, int value) {
		if (intCache == null)
			intCache = new HashMap();
		intCache.put(prefKey, value);
	}

	private static void cacheLong(String prefKey, long value) {
		if (longCache == null)
			longCache = new HashMap();
		longCache.put(prefKey, value);
	}

	private static void cacheString(String prefKey, String value) {
		if (stringCache == null)
			stringCache = new HashMap();
		stringCache.put(prefKey, value);
	}

	private static void cacheBoolean(String prefKey, boolean value) {
		if (boolCache == null)
			boolCache = new HashMap();
		boolCache.put(prefKey, value);
	}

	/**
	 * A missing key reads as false, and that false is cached. Once a key is cached, a value
	 * changed in the preferences by other code is not seen here.
	 */
	public static boolean getBoolean(Context context, String prefKey) {
		boolean value = false;
		try {
			final Boolean cached = getCachedBoolean(prefKey);
			if (cached != null)
				value = cached;
			else {
				if (prefs == null)
					prefs = PreferenceManager
							.getDefaultSharedPreferences(context);
				value = prefs.getBoolean(prefKey, false);
				cacheBoolean(prefKey, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static int getInt(Context context, String prefKey) {
		int value = -1;
		try {
			final Integer cached = getCachedInt(prefKey);
			// A cached -1 is treated as unset and read again
			if (cached != null && cached.intValue() != -1)
				value = cached;
			else {
				if (prefs == null)
					prefs = PreferenceManager
							.getDefaultSharedPreferences(context);
				// A missing key gives -1. An unset key caches -1, so the next call reads the
				// preferences again; a stored 5 is cached and returned from then on.
				value = prefs.getInt(prefKey, -1);
				cacheInt(prefKey, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	private static Integer getCachedInt(String prefKey) {
		if (intCache == null)
			intCache = new HashMap();
		return (Integer) intCache.get(prefKey);
	}

	/**
	 * defaultValue applies only when nothing is cached. If getBoolean already cached false for a
	 * missing key, this returns false even with a true default, and a read that throws also
	 * returns false.
	 */
	public static boolean getBooleanWithDefault(Context context,
			String prefKey, boolean defaultValue) {
		boolean value = false;
		try {
			final Boolean cached = getCachedBoolean(prefKey);
			if (cached != null)
				value = cached;
			else {
				if (prefs == null)
					prefs = PreferenceManager
							.getDefaultSharedPreferences(context);
				value = prefs.getBoolean(prefKey, defaultValue);
				cacheBoolean(prefKey, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static long getLong(Context context, String prefKey) {
		long value = -1;
		try {
			final Long cached = getCachedLong(prefKey);
			// As in getInt, a cached -1 counts as unset and causes another read.
			if (cached != null && cached.longValue() != -1)
				value = cached;
			else {
				if (prefs == null)
					prefs = PreferenceManager
							.getDefaultSharedPreferences(context);
				value = prefs.getLong(prefKey, -1);
				cacheLong(prefKey, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	private static Long getCachedLong(String prefKey) {
		if (longCache == null)
			longCache = new HashMap();
		return (Long) longCache.get(prefKey);
	}

	public static String getString(Context context, String prefKey) {
		String value = "";
		try {
			String cached = getCachedString(prefKey);
			if (cached != null)
				value = cached;
			else {
				if (prefs == null)
					prefs = PreferenceManager
							.getDefaultSharedPreferences(context);
				// A missing key reads as the empty string, which is cached like any other value,
				// so later calls return it without reading the preferences.
				value = prefs.getString(prefKey, "");
				cacheString(prefKey, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	private static String getCachedString(String prefKey) {
		if (stringCache == null)
			stringCache = new HashMap();
		return (String) stringCache.get(prefKey);
	}
}
