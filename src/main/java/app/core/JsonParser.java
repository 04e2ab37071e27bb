/*
 * Turns server JSON responses into result objects and side effects. User and bind info become
 * beans. Pay and order responses become ApiResult values and also write into PayManager's shared
 * orderParams and payTypeList. Config and key responses are saved as preferences. Each response
 * carries a "code" where 0 means success, and the literal "Disconnet" marks a connection failure,
 * mapped to -200 or setNetworkError. Parse errors are absorbed as error codes or a silent return
 * instead of propagating.
 */
package app.core;

import android.app.Activity;
import android.text.TextUtils;

import com.alex.haier.bean.BindInfo;
import com.alex.haier.bean.PayTypeName;
import com.alex.haier.bean.UserInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.login.LoginManager2;
import app.login.LoginManager2.ApiResult;
import app.login.PayManager;

public class JsonParser {

	public static String logTag = "JsonParse";

	public static UserInfo parseUserInfo(String jsonStr) {
		UserInfo userInfo = new UserInfo();
		userInfo.clear();
		// "Disconnet" is the caller's marker for a failed connection, not JSON.
		if("Disconnet".equals(jsonStr)) {
			userInfo.code = -200;
			return userInfo;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			// A missing or non-numeric code becomes -1, which matches no case and leaves userInfo
			// cleared.
			int code = CommonUtil.toIntOrDefault(json.getString("code"), -1);
			userInfo.code = code;
			switch(code) {
			case 0:
				JSONObject result = json.getJSONObject("result");
				JSONObject userinfo = result.getJSONObject("userinfo");
				// These getString calls throw when a key is absent, which sends the whole parse to
				// the catch block with code -1. Only "username" is optional.
				String isBindEmail = userinfo.getString("isBindEmail");
				String isBindEgAccount = userinfo.getString("isBindEgAccount");
				String isRegistEvent = userinfo.getString("isRegistEvent");
				String isVisitor = userinfo.getString("isVisitor");
				String uid = userinfo.getString("shortUid");
				String longUid = userinfo.getString("uid");
				String accountId = null;
				if(userinfo.has("username")) {
					accountId = userinfo.getString("username");
				}
				String accessToken = userinfo.getString("accessToken");
				// Fields are filled only when the short uid is non-empty. Otherwise code stays 0
				// with an empty user.
				if(uid != null && uid.length() > 0) {
					userInfo.account = (!TextUtils.isEmpty(accountId)) ? accountId
							: null;
					userInfo.longUid = longUid;
					userInfo.uid = uid;
					userInfo.token = accessToken;
					// A flag is true only for the exact string "1". Values such as "0" or "true"
					// give false.
					userInfo.emailBound = (null != isBindEmail)
							&& isBindEmail.contentEquals("1");
					userInfo.accountBound = (null != isBindEgAccount)
							&& isBindEgAccount.contentEquals("1");
					userInfo.isRegistEvent = (null != isRegistEvent)
							&& isRegistEvent.contentEquals("1");
					userInfo.isVisitor = (null != isVisitor)
							&& isVisitor.contentEquals("1");
				}
			}
		} catch(Exception e) {
			// Clearing again discards any fields that were partly set before the exception.
			userInfo.clear();
			userInfo.code = -1;
		}
		return userInfo;
	}

	public static BindInfo parseBindInfo(String jsonStr) {
		BindInfo bindInfo = new BindInfo();
		Map<String, String> map = bindInfo.getBindInfoMap();
		if(null == jsonStr || "".equals(jsonStr)) {
			bindInfo.setCode(-1);
			return bindInfo;
		} else if("Disconnet".equals(jsonStr)) {
			bindInfo.setCode(-200);
			return bindInfo;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			int code = CommonUtil.toIntOrDefault(json.getString("code"), -1);
			bindInfo.setCode(code);
			switch(code) {
			case 0:
				// A success without "result" leaves the bind map empty. Otherwise every key under
				// bind_info is copied as a string.
				if(json.has("result")) {
					JSONObject result = json.getJSONObject("result");
					JSONObject bind_info = result.getJSONObject("bind_info");
					if(null != bind_info) {
						Iterator<String> it = bind_info.keys();
						while(it.hasNext()) {
							String key = it.next();
							map.put(key, bind_info.getString(key));
						}
						bindInfo.setBindInfoMap(map);
					}
				}
				break;
			default:
				break;
			}
		} catch(JSONException e) {
			e.printStackTrace();
			bindInfo.setCode(-1);
		}
		return bindInfo;
	}

	/**
	 * Returns true only for code 0. Any other code shows the matching error message as a toast,
	 * and unparsable text returns false without a message.
	 */
	public static boolean checkResult(String jsonStr, Activity activity) {
		if(jsonStr.equals("") || TextUtils.isEmpty(jsonStr)) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			int code = CommonUtil.toIntOrDefault(json.getString("code"), -1);
			switch(code) {
			case 0:
				return true;

			default:
				DialogUtils.showToast(activity,
						ErrorMessages.getErrorMessage(activity, code));
				break;
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static ApiResult parsePayInfo(String jsonStr) {
		ApiResult result = new ApiResult();
		if(jsonStr == null) {
			result.setServerError();
			return result;
		} else if("Disconnet".equals(jsonStr)) {
			result.setNetworkError();
			return result;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			result.code = CommonUtil.toIntOrDefault(json.getString("code"), -1);
			switch(result.code) {
			case 0:
				// Several keys write result.message in turn, so when more than one is present the
				// later key wins: third_pay over times, times over price, price over egPoint.
				if(json.has("result")) {
					JSONObject objres = json.getJSONObject("result");
					if(objres.has("egPoint")) {
						result.message = objres.getString("egPoint");
						LoginManager2.NETWORK_ERROR_CODE = result.message;
					}
					if(objres.has("price")) {
						result.message = objres.getString("price");
						PayManager.getInstance().orderParams.put(
								"server_price",
								result.message);
					}
					if(objres.has("times")) {
						result.message = objres.getString("times");
					}

					if(objres.has("third_pay")) {
						result.message = objres.getString("third_pay");
					}
					if(objres.has("weight")) {
						PayManager.getInstance().orderParams.put("weight",
								objres.getString("weight"));
					}
					if(objres.has("pre_goods_price")) {
						PayManager.getInstance().orderParams.put(
								"pre_goods_price", objres
										.getString("pre_goods_price"));
					}
					if(objres.has("pre_goods_name")) {
						PayManager.getInstance().orderParams.put(
								"pre_goods_name", objres
										.getString("pre_goods_name"));
					}
					if(objres.has("paylist")) {
						String paylist = objres.getString("paylist");
						PayManager.getInstance().orderParams.put("payliststr",
								paylist);
						// The string "not" means there is no pay list. The raw string is stored
						// under payliststr either way.
						if(!paylist.equals("not")) {
							ArrayList<PayTypeName> data = new ArrayList<PayTypeName>();
							JSONArray arraypaylist = new JSONArray(paylist);
							for(int i = 0; i < arraypaylist.length(); i++) {
								JSONObject payinfo = arraypaylist
										.getJSONObject(i);
								// Each entry needs all six fields. If one is missing, the
								// exception turns the response into a server error, while
								// orderParams writes made earlier stay in place.
								data.add(new PayTypeName(payinfo
										.getInt("paytype_id"), payinfo
										.getString("icon"), payinfo
										.getString("name"), payinfo
										.getInt("app_id"), payinfo
										.getInt("priority"), payinfo
										.getDouble("sale")));
							}
							for(PayTypeName item : data) {
								CommonUtil.log("EGsdk", item.toString());
							}
							// Sorts by ascending priority, so the entry with the lowest priority
							// number comes first in payTypeList.
							Collections.sort(data,
									new Comparator<PayTypeName>() {
										@Override
										public int compare(PayTypeName p1,
												PayTypeName p2) {

											return p1.priority > p2.priority ? 1
													: -1;
										}
									});

							for(PayTypeName item : data) {
								CommonUtil.log("EGsdk", item.toString());
							}
							PayManager.getInstance().payTypeList = data;
						}

					}
				}
				break;
			default:
				// A failure code must carry "reason". Without it, the exception path replaces the
				// result with a server error.
				result.message = json.getString("reason");
			}
		} catch(Exception e) {
			result.setServerError();
		}
		return result;
	}

	public static ApiResult parseOrderResult(String jsonStr) {
		ApiResult apires = new ApiResult();
		if(jsonStr == null) {
			apires.setServerError();
			return apires;
		} else if("Disconnet".equals(jsonStr)) {
			apires.setNetworkError();
			return apires;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			apires.code = CommonUtil
					.toIntOrDefault(json.getString("code"), -1);
			switch(apires.code) {
			case 0:

				if(json.has("result")) {
					JSONObject objres = json.getJSONObject("result");
					// message ends up as android_id if present, else review, else orderId, because
					// each later key overwrites it. The price is recorded as goods_price only when
					// an orderId is present.
					if(objres.has("orderId")) {
						apires.message = objres.getString("orderId");
						if(objres.has("price")) {
							PayManager.getInstance().orderParams.put(
									"goods_price", objres.getString("price"));
						}
					}
					if(objres.has("review")) {
						apires.message = objres.getString("review");
					}
					if(objres.has("android_id")) {
						apires.message = objres.getString("android_id");
					}
				}
				break;
			default:
				apires.message = json.getString("reason");
			}
		} catch(Exception e) {
			apires.setServerError();
		}
		return apires;
	}

	public static void parseConfig(String jsonStr, Activity context) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			int code = json.getInt("code");
			if(code != 0) {
				// Any non-zero code is logged and nothing is saved.
				CommonUtil.log(logTag, "parseCfg code " + code);
				return;
			}
			JSONObject result = json.getJSONObject("result");
			JSONArray jsArr = result.getJSONArray("paramInfoList");
			if(jsArr == null || jsArr.length() <= 0) {
				CommonUtil.log(logTag, "parseCfg pairs null");
				return;
			}
			int paramCount = jsArr.length();
			JSONObject param = null;
			for(int i = 0; i < paramCount; i++) {
				param = jsArr.getJSONObject(i);
				String key = param.getString("paramKey");
				String val = param.getString("paramValue");
				// Values are URL-decoded as UTF-8 before saving, so "a%20b" is stored as "a b".
				// Pairs whose key or decoded value is empty are skipped.
				val = URLDecoder.decode(val, "UTF-8");
				if(null != key && null != val && key.length() > 0
						&& val.length() > 0) {
					PrefsHelper.saveOlConfig(context, key, val);
					param = null;
				}
			}
		} catch(Exception e) {
			// A failure part-way through leaves the entries saved before it in place.
			return;
		}
	}

	public static void parseGoogleKey(String jsonStr, Activity context) {
		String keyVal;
		int code = 0;
		try {
			JSONObject json = new JSONObject(jsonStr);
			// A non-numeric code throws, and it is logged as a failure just like a non-zero code.
			code = Integer.valueOf(json.getString("code"));
			if(code == 0) {
				JSONObject result = json.getJSONObject("result");
				keyVal = result.getString("key");
				// An empty key leaves any saved googleKey unchanged.
				if(!TextUtils.isEmpty(keyVal)) {
					PrefsHelper.saveOlConfig(context, "googleKey", keyVal);
				}
			} else {
				CommonUtil.log(logTag, "google key get fail");
			}
		} catch(Exception e) {
			e.printStackTrace();
			CommonUtil.log(logTag, "google key get fail");
		}
	}
}
