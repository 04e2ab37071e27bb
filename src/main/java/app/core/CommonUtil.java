/*
 * Static helpers shared across the kit: logging, lenient int parsing, MD5-hex hashing and request
 * signing, device and locale lookups, a persisted device identifier, query-string parsing, the
 * parameter map for kit web pages, and input checks. Both signing helpers copy the params into a
 * TreeMap to sort them, join them as k=v pairs and hash the result with md5Hex. The device id is
 * stored in SdConfigStore by getOrFetchAdId, which also sets the flag isAdIdDone reads.
 * buildCommonParams reads the user from LoginManager3 at call time, so it reflects whoever is
 * logged in then. The input checks return a localized message on failure and null when the input
 * passes.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.alex.haier.bean.PayTypeName;
import com.alex.haier.bean.UserInfo;
import com.alex.haier.instance.InstanceHelper;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.login.LoginManager3;

public class CommonUtil {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Trims first and catches every exception, so " 12 " gives 12, while "12a" or a null string
	 * (trim throws NullPointerException) gives def.
	 */
	public static int toIntOrDefault(String str, int def) {
		try {
			return Integer.parseInt(str.trim());
		} catch(Exception e) {
			return def;
		}
	}

	/**
	 * No trim, so " 12" gives def; Integer.parseInt(null) throws NumberFormatException, so null
	 * also gives def.
	 */
	public static int parseIntSafe(String str, int def) {
		try {
			return Integer.parseInt(str);
		} catch(NumberFormatException e) {
			return def;
		}
	}

	/** lower-case hex md5 of the UTF-8 bytes */
	public static String md5Hex(String str) {
		try {
			// MD5 always yields 16 bytes, so a successful result is exactly 32 hex characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for(byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so byte -1 prints as "ff"; %02x
				// pads, so byte 5 prints as "05".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch(Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Sign rule: md5Hex of "k1=v1&k2=v2..." over every param but "sign", keys in ascending
	 * String order, raw (not url-encoded) values, a null value as "".
	 */
	public static String buildSignString(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap copy sorts keys by String.compareTo ("B" before "a", "k10" before "k2") and
		// throws NullPointerException on a null key; e.g. {b=2, sign=x, a=null} gives
		// md5Hex("a=&b=2").
		for(Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if("sign".equals(entry.getKey())) {
				continue;
			}
			// The separator goes only between pairs, so there is no leading or trailing "&".
			if(sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=")
					.append(entry.getValue() == null ? "" : entry.getValue());
		}
		return md5Hex(sb.toString());
	}

	/**
	 * PayPal sign: md5Hex of "k1=v1&k2=v2..." (keys ascending, a null value as "null", as
	 * PayPalPay.buildQuery writes the query) followed directly by the key.
	 */
	public static String buildSignedQuery(Map<String, String> sortedMap, String key) {
		// Unlike buildSignString, "sign" is not skipped; e.g. {b=2, a=1} with key "K" hashes
		// "a=1&b=2K", and an empty map hashes the key alone.
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String, String> entry : new TreeMap<String, String>(sortedMap).entrySet()) {
			if(sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return md5Hex(sb.toString() + key);
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getLanguageTag(Context ctx) {
		// Takes the configuration's primary locale as a BCP 47 tag, e.g. "en-US".
		return ctx.getResources().getConfiguration().locale.toLanguageTag();
	}

	/** no advertising-id provider: the device's ANDROID_ID stands for it */
	public static void prefetchAdId(Activity activity) {
		// The returned id is dropped; the call is made for its side effects, storing the id and
		// the done flag.
		getOrFetchAdId(activity);
	}

	public static String getStoredAdId(Context ctx) {
		return SdConfigStore.getString(ctx, SdConfigStore.advertiseIdKey);
	}

	public static boolean isAdIdDone() {
		// Takes its context from InstanceHelper rather than from a parameter, unlike the other id
		// methods.
		Context ctx = InstanceHelper.getInstance().getContext();
		return "1".equals(SdConfigStore.getString(ctx, SdConfigStore.adidDoneKey));
	}

	public static String getOrFetchAdId(Activity activity) {
		String adid = getStoredAdId(activity);
		// A stored id always wins; only when it is empty is ANDROID_ID read, and an empty result
		// is not saved, so the next call tries again.
		if(TextUtils.isEmpty(adid)) {
			adid = getAndroidId(activity);
			if(!TextUtils.isEmpty(adid)) {
				SdConfigStore.saveString(activity, SdConfigStore.advertiseIdKey, adid);
			}
		}
		// Set even when no id was found, so the flag records that a lookup ran, not that an id
		// exists.
		SdConfigStore.saveString(activity, SdConfigStore.adidDoneKey, "1");
		return adid;
	}

	public static String getAdIdOrFallback(Context ctx) {
		String adid = getStoredAdId(ctx);
		// Same fallback as getOrFetchAdId but read-only: nothing is written.
		return TextUtils.isEmpty(adid) ? getAndroidId(ctx) : adid;
	}

	private static String getAndroidId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static Map<String, String> parseQueryParams(String url) {
		Map<String, String> map = new HashMap<String, String>();
		// Only the text after the first "?" is parsed, e.g. "x?a=1&b&c=%20" gives {a=1, b="", c="
		// "}; a later duplicate key overwrites an earlier one.
		int idx = url.indexOf("?");
		if(idx < 0) {
			return map;
		}
		for(String pair : url.substring(idx + 1).split("&")) {
			// Skips the empty pieces that "&&" or a trailing "&" leave.
			if(pair.length() <= 0) {
				continue;
			}
			// Splits at the first "=" only, so "a=b=c" maps a to "b=c".
			int eq = pair.indexOf("=");
			try {
				if(eq < 0) {
					map.put(URLDecoder.decode(pair, "UTF-8"), "");
				} else {
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/** the params a kit web page gets; flag ("yes" user center, "no" recharge) under "center" */
	public static HashMap<String, String> buildCommonParams(String flag, Activity activity) {
		HashMap<String, String> map = new HashMap<String, String>();
		InstanceHelper helper = InstanceHelper.getInstance();
		UserInfo user = LoginManager3.getInstance().getUserInfo();
		// With no user object, the uid, cp_uid and access_token keys are left out, not set empty;
		// note that uid takes longUid and cp_uid takes uid.
		if(user != null) {
			map.put("uid", user.longUid);
			map.put("cp_uid", user.uid);
			map.put("access_token", user.token);
		}
		map.put("app_id", helper.getAppId());
		map.put("platform_id", helper.CHANNEL_ID);
		// Uses the read-only fallback, so building these params never writes the stored id.
		map.put("device_id", getAdIdOrFallback(activity));
		map.put("language", getLanguageTag(activity));
		map.put("sdk_ver", UrlConfig.sdkVersion);
		map.put("center", flag);
		return map;
	}

	public static String extractHost(String url) {
		// Uri.getHost returns null when the string has no host part.
		return Uri.parse(url).getHost();
	}

	public static boolean isFacebookInstalled(Activity activity) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed, which
			// becomes false.
			activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return true;
		} catch(PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** null when both are given, else the login-param message */
	public static String checkUsernameAndPassword(Context ctx, String name, String pwd) {
		// TextUtils.isEmpty is true for both null and "", so either missing field gives the
		// message.
		if(TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
			return ResUtils.getString2(ctx, "code_login_param_error_mu");
		}
		return null;
	}

	public static String checkEmailFormat(Context ctx, String email) {
		if(TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			return ResUtils.getString2(ctx, "errorcode_email_error_guge");
		}
		return null;
	}

	public static int findPayTypeIndex(List<PayTypeName> list, int payTypeId) {
		// The first matching paytype_id wins; an empty list or no match gives -1.
		for(int i = 0; i < list.size(); i++) {
			if(list.get(i).paytype_id == payTypeId) {
				return i;
			}
		}
		return -1;
	}
}
