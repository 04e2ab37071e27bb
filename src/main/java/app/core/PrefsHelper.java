/*
 * Thin static wrappers over two private SharedPreferences files. olConfigName holds
 * server-supplied config strings and advertising ids, and dataName holds local counters and bind
 * timestamps. Every write uses commit(), which writes to disk before returning, so a value can be
 * read back right after the call. getBindTimes reads the config file and falls back to
 * defaultBindTimes when no value is stored.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

	public static String olConfigName = "eg_ol_config";
	public static String dataName = "eg_sdk_data";

	public static String guestCountKey = "guest_login_count";
	public static String adCountKey = "ad_count";
	/**
	 * Prefix only: the bind type is appended, so type 2 is stored under "bind_time_2".
	 */
	public static String bindTimeKey = "bind_time_";
	/** server config pair: guest logins allowed before the bind tip */
	public static String bindTimesKey = "bind_times";
	public static String defaultBindTimes = "3";

	private static SharedPreferences getPrefs(Context mContext, String prefsName) {
		return mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public static String getPref(Context mContext, String key, String def, String prefsName) {
		return getPrefs(mContext, prefsName).getString(key, def);
	}

	public static void savePref(Context mContext, String key, String val, String prefsName) {
		// commit() is synchronous, unlike apply(), so the caller waits on disk I/O.
		getPrefs(mContext, prefsName).edit().putString(key, val).commit();
	}

	/**
	 * The argument order here is (prefsName, key), the reverse of getPref and savePref.
	 */
	public static void removePref(Context mContext, String prefsName, String key) {
		getPrefs(mContext, prefsName).edit().remove(key).commit();
	}

	public static void clearPrefs(Context mContext, String prefsName) {
		getPrefs(mContext, prefsName).edit().clear().commit();
	}

	public static void logPref(String msg) {
		CommonUtil.log("PrefsHelper", msg);
	}

	public static void saveOlConfig(Context mContext, String key, String val) {
		savePref(mContext, key, val, olConfigName);
	}

	public static void putOlConfig(Context mContext, String key, String val) {
		saveOlConfig(mContext, key, val);
	}

	public static String getOlConfigValue(Context mContext, String key) {
		// A missing key reads as "" rather than null, which getBindTimes relies on when it calls
		// length().
		return getPref(mContext, key, "", olConfigName);
	}

	public static void removeOlConfig(Context mContext, String key) {
		removePref(mContext, olConfigName, key);
	}

	public static void saveAdvId(Context mContext, String key, String val) {
		// Advertising ids go into the config file, not into dataName.
		saveOlConfig(mContext, key, val);
	}

	public static int getGuestLoginCount(Context mContext) {
		// Stored with putInt; getInt throws ClassCastException if the key holds a value of another
		// type.
		return getPrefs(mContext, dataName).getInt(guestCountKey, 0);
	}

	public static void saveGuestLoginCount(Context mContext, int count) {
		getPrefs(mContext, dataName).edit().putInt(guestCountKey, count).commit();
	}

	public static int getAdCount(Context mContext) {
		return getPrefs(mContext, dataName).getInt(adCountKey, 0);
	}

	public static void saveAdCount(Context mContext, int count) {
		getPrefs(mContext, dataName).edit().putInt(adCountKey, count).commit();
	}

	public static void saveBindTime(Context mContext, int type) {
		getPrefs(mContext, dataName).edit()
				.putLong(bindTimeKey + type, TimeUtil.currentTimeSeconds()).commit();
	}

	public static long getBindTime(Context mContext, int type) {
		return getPrefs(mContext, dataName).getLong(bindTimeKey + type, 0);
	}

	public static String getBindTimes(Context mContext) {
		String times = getOlConfigValue(mContext, bindTimesKey);
		// Only an empty value falls back to "3"; a configured "0" is returned as is, and the
		// caller parses the string.
		return times.length() > 0 ? times : defaultBindTimes;
	}
}
