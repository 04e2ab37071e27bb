/*
 * Stores string settings in a named preferences file. When BindManager reports a bind request and
 * external storage is mounted, a '|'-separated key=value file on external storage also comes into
 * play. Reads fall back from preferences to that file and copy any value found back into
 * preferences. Clearing empties the file instead of the preferences when the file can be written.
 */
package app.core;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import app.login.BindManager;

public class SdConfigStore {

	public static String prefsName = "com.enjoygame.sdk.acc2";

	public static String sdDirectory = "/com.enjoygame.sdk2";
	public static String sdFileName = "/acc";

	public static String egCursorKey = "eg_cursor";
	public static String egAccountKey = "eg_account";
	public static String egOldPwdKey = "eg_oldPwd";
	public static String egNewPwdKey = "eg_newPwd";
	public static String egTypeKey = "eg_type";
	public static String advertiseIdKey = "advertise_id";
	public static String adidDoneKey = "get_adid_done";

	public static String deviceIdKey = "deviceid";

	public static String loginTypeKey = "login_type";
	public static String loginDirectlyKey = "login_directly";
	
	public static String getString(Context mContext, String key) {
		String val = PrefsHelper.getPref(mContext, key, "",
				prefsName);
		// The file is consulted only when the preference value is empty. A value found there is
		// written back, so later reads skip the file.
		if(BindManager.getInstance().isBindRequested()) {
			if(TextUtils.isEmpty(val) && isSdCardMounted()) {
				Map<String, String> sdCfg = readSdConfig();
				if(sdCfg != null && sdCfg.containsKey(key)) {
					val = sdCfg.get(key);
					saveString(mContext, key, val);
				}
			}
		}
		return val;
	}

	public static int getInt(Context mContext, String key, int def) {
		String valStr = getString(mContext, key);
		// An absent or empty value gives def. Unparsable text is handed to parseIntSafe with the
		// same default.
		if(valStr == null || valStr.length() <= 0) {
			return def;
		}
		return CommonUtil.parseIntSafe(valStr, def);
	}

	public static void saveString(Context mContext, String key, String val) {
		PrefsHelper.logPref("saveString to data:" + key);
		PrefsHelper.savePref(mContext, key, val, prefsName);
	}

	public static void saveInt(Context mContext, String key, int val) {
		saveString(mContext, key, String.valueOf(val));
	}

	public static void removeFromSdConfig(String key, String acc) {
		boolean hasCard = isSdCardMounted();
		boolean isBind = BindManager.getInstance().isBindRequested();
		if(hasCard && isBind) {
			Map<String, String> map = readSdConfig();
			if(null != map) {
				// The file is rewritten only when the key actually exists in it.
				if(map.containsKey(key)) {
					map.remove(key);
					writeSdConfig(map);
				}
			}
		}
	}

	/**
	 * Pairs without '=' or starting with '=' are dropped. split also drops trailing empty parts,
	 * so "k=" is ignored and "b=2=3" keeps only "2". For example, "a=1|b=2=3|=x" gives {a=1, b=2}.
	 */
	public static Map<String, String> parseConfigText(String sdText) {
		Map<String, String> sdAttrs = new HashMap<String, String>();
		String[] pairs = sdText.split("\\|");
		for(String pair : pairs) {
			if(pair.indexOf("=") > 0) {
				String[] arr = pair.split("=");
				if(arr.length >= 2) {
					sdAttrs.put(arr[0], arr[1]);
				}
			}
		}
		return sdAttrs;
	}

	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean writeSdConfig(Map<String, String> map) {
		String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + sdDirectory;
		File sdFile = new File(sdPath);
		// Only the last directory level is created, directly under the external storage root. A
		// failed mkdir is caught by the second exists check.
		if(!sdFile.exists()) {
			sdFile.mkdir();
		}
		if(!sdFile.exists()) {
			return false;
		}
		return IoUtils.saveMap(map,
				new File(sdFile.getAbsolutePath() + sdFileName));
	}

	public static boolean initSdConfig() {

		return writeSdConfig(new HashMap<String, String>());
	}
	
	public static void clearPrefs(Context mContext) {
		boolean bindReq = BindManager.getInstance()
				.isBindRequested();
		boolean hasCard = isSdCardMounted();
		// When the emptied file is written, the preferences are left untouched. They are cleared
		// only when that path is unavailable or the write fails.
		if(bindReq && hasCard) {
			boolean done = initSdConfig();
			if(done) {
				PrefsHelper.logPref("clearPrefs form sd card!");
				return;
			}
		}
		PrefsHelper.clearPrefs(mContext, prefsName);
	}


	public static Map<String, String> readSdConfig() {
		String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + sdDirectory + sdFileName;
		File sdFile = new File(sdPath);
		if(sdFile.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(sdFile);
				// The file is read with a single read sized from available(). A missing or empty
				// file, or any I/O error, returns null, and the stream is closed in every case.
				int available = fis.available();
				if(available > 0) {
					byte[] textBuffer = new byte[available + 1];
					int actuallen = fis.read(textBuffer);
					if(actuallen > 0) {
						String fileText = new String(textBuffer);
						return parseConfigText(fileText);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(fis);
			}
		}
		return null;
	}

}
