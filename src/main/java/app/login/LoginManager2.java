/*
 * Builds parameter maps for an account and payment server, signs them with
 * CommonUtil.buildSignString and posts or gets them at UrlConfig endpoints for device, password
 * and third-party login, registration, account and email binding, order creation, purchase
 * verification, config sync and event reporting. Most methods hand their work to
 * TaskRunner.execute and report the parsed code through ResultCallback2, LoginListener or
 * BindInfoListener from inside that task, while handleGooglePay runs on the caller's thread and
 * returns a boolean. The current user is read from InstanceHelper and order fields from
 * PayManager.orderParams, and login results are written to LoginManager3.userInfo and bind results
 * to GuestBinder.bindInfo. The third-party flows first call Gp or Fb login and only then post to
 * the server.
 */
package app.login;

import app.core.CommonUtil;
import app.core.DialogUtils;
import app.core.ErrorMessages;
import app.core.JsonParser;
import app.core.SdConfigStore;
import app.core.TaskRunner;
import app.core.UrlBuilder;
import app.core.UrlConfig;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alex.haier.bean.BindInfo;
import com.alex.haier.bean.UserInfo;
import com.alex.haier.external.facebook.Fb;
import com.alex.haier.external.google.Gp;
import com.alex.haier.instance.InstanceHelper;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.Map;

public class LoginManager2 {
    public static String TAG = "NetWork";
    public static String NETWORK_ERROR_CODE = "-100";
    /**
     * Index 0 is the message used by ApiResult.setNetworkError and index 1 the one used by
     * setServerError, so the order of these two entries matters.
     */
    public static String[] ERROR_MESSAGES = {"please check your network", "server is error"};
    /**
     * Created lazily on the first getInstance call; because the constructor is public, other
     * instances can still exist, which is why the static run* helpers take the instance as an
     * argument.
     */
    public static LoginManager2 instance;
    public LoginManager2(){


    }
    public static String[] getErrorMessages() {
        return ERROR_MESSAGES;
    }

    public static String getTag() {
        return TAG;
    }

    public static LoginManager2 getInstance(){
        if(instance == null){
            instance = new LoginManager2();
        }
        return instance;
    }

    /**
     * Receives the parsed code together with the whole ApiResult; the Gp and Fb bind failures call
     * it with code 2 and a null result, so implementations must handle null data.
     */
    public static interface ResultCallback2 {
        void onResult(int resultCode,ApiResult data);
    }

    public static interface BitmapCallback {
        void onResult(Bitmap bmp);
    }

    /**
     * Holds the code and message parsed from a server reply. The default code of -200 matches the
     * code set by setNetworkError, so a result that is never filled in reads as a network error.
     */
    public  static class ApiResult{
        public String message;
        public int code = -200;
        public void setNetworkError() {
            code = -200;
            message = LoginManager2.getErrorMessages()[0];
        }

        /**
         * Marks a server failure with code -1 and the second entry of ERROR_MESSAGES.
         */
        public void setServerError() {
            code = -1;
            message = LoginManager2.getErrorMessages()[1];
        }

    }

    /**
     * 请求广告ID
     *
     * @param callback 回调方法
     */
    public void getFastLoginGenneId(final ResultCallback2 callback) {
        // Asks the server for a generated id that autoLogin stores as the advertising id; the
        // signature is built over an empty map because no other field is sent.
        CommonUtil.log(TAG, "getFaseLoginGenneId .....");
        HashMap<String, String> params = new HashMap<>();
        params.put("sign", CommonUtil.buildSignString(params));
        performRequest(UrlBuilder.HttpMethod.POST, UrlConfig.geneIdUrl, params, callback);
    }

    /**
     * Asks the prepay endpoint for third-party payment data using the current user and the
     * goods_id taken from PayManager.orderParams, all inside the TaskRunner task. It reads
     * userInfo.longUid directly, so a user must already be logged in before this is called.
     */
    public void getThirdpayUser(final ResultCallback2 callback){
        CommonUtil.log(TAG, "getThirdpayUser ......");
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                InstanceHelper instanceHelper = InstanceHelper.getInstance();
                UserInfo userInfo = InstanceHelper.getInstance().getUserInfo();
                Map<String, String> params = new HashMap<>();
                params.put("uid", userInfo.longUid);
                params.put("cp_uid", userInfo.uid);
                params.put("app_id", instanceHelper.getAppId());
                params.put("platform", "android");
                params.put("language", CommonUtil.getLanguageTag(InstanceHelper.getInstance().getContext()));
                params.put("goods_id", PayManager.getInstance().orderParams.get("goods_id"));
                String vipLevel = PayManager.getInstance().orderParams.get("role_vip");
                // role_vip is sent only when the order carries a non-empty value, so it is absent
                // from both the request and the signature otherwise.
                if(!TextUtils.isEmpty(vipLevel)){
                    params.put("role_vip",vipLevel);
                }
                params.put("sign", CommonUtil.buildSignString(params));
                String response = UrlBuilder.post(UrlConfig.prePayUrl, params);
                CommonUtil.log(getTag(), "getThirdpayUser " + UrlConfig.prePayUrl + " " + response);
                ApiResult json = JsonParser.parsePayInfo(response);
                // A reply that JsonParser.parsePayInfo turns into null produces no callback at
                // all, so callers must not rely on being called back.
                if (callback != null && json != null) {
                    callback.onResult(json.code, json);
                }
            }
        });
    }

    /**
     * Static bridge that lets the anonymous Runnable in sendRequest add device_id and sign to the
     * map through an explicit instance.
     */
    public static void  appendDeviceInfo(LoginManager2 loginManager2 ,Map<String, String> params){
        loginManager2.addDeviceInfo(params);
    }
    /**
     * Unlike performRequest, this adds device_id and sign itself inside the task, so callers pass
     * an unsigned map. A GET reply is parsed with parsePayInfo and a POST reply with
     * parseOrderResult. Any other method leaves json null, and no callback is made.
     */
    public void sendRequest(final UrlBuilder.HttpMethod method, final String url, final Map<String, String> params, final ResultCallback2 callback){

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Runs before the request is built, so device_id is in the map when it is signed
                // and the signature travels with both the query string and the POST body.
                appendDeviceInfo(LoginManager2.this,params);
                ApiResult json = null;
                String response = null;
                if (method == UrlBuilder.HttpMethod.GET) {
                    String fullUrl = UrlBuilder.buildUrl(url, params);
                    response = UrlBuilder.get(fullUrl);
                    json = JsonParser.parsePayInfo(response);
                } else if (method == UrlBuilder.HttpMethod.POST) {
                    response = UrlBuilder.post(url, params);
                    json = JsonParser.parseOrderResult(response);
                }
                CommonUtil.log(getTag(), "doReqForEGNetCall "+url+" "+response);
                // A callback happens only when parsing produced a result, and it passes that
                // result's own code.
                if (callback != null && json != null) {
                    callback.onResult(json.code, json);
                }
            }
        });
    }

    /**
     * Static bridge used by autoLogin's callback to start a device login on a given instance.
     */
    public static void runFastDeviceLogin(LoginManager2 loginManager2, String deviceId, String adid, LoginListener callback){
        loginManager2.doFastDeviceLogin(deviceId, adid, callback);
    }

    /**
     * Collects the order fields from PayManager.orderParams and the current user and posts them to
     * create an order. When orderParams is null it returns before any request, and the callback is
     * never called.
     */
    public void requestPurchaseOrderId(String orderType, final ResultCallback2 callback) {
        CommonUtil.log(TAG, "doGetPurchaseOrderId ......");
        UserInfo userInfo = InstanceHelper.getInstance().getUserInfo();
        Map<String, String>payParams = PayManager.getInstance().orderParams;
        Map<String, String> params = new HashMap<String, String>();
        // uid and cp_uid are sent only when a user is present, but access_token further down reads
        // getUserInfo().token without this check.
        if(userInfo != null){
            params.put("uid", userInfo.longUid);
            params.put("cp_uid", userInfo.uid);
        }
        if(payParams == null){
            return;
        }
        params.put("order_type", orderType);
        params.put("goods_count", "1");
        params.put("app_id", InstanceHelper.getInstance().getAppId());
        params.put("app_platform_id", InstanceHelper.getInstance().CHANNEL_ID);
        params.put("os", "android ");
        params.put("phone_model", CommonUtil.getDeviceModel());
        params.put("pay_description", payParams.get("pay_description"));
        params.put("server_id", payParams.get("server_id"));
        params.put("role_id", payParams.get("role_id"));
        // weight falls back to "0" when the order omits it or it is empty, so the server always
        // receives a weight value.
        if (!TextUtils.isEmpty(payParams.get("weight"))) {
            params.put("weight", payParams.get("weight"));
        }else{
            params.put("weight","0");
        }
        params.put("goods_id", payParams.get("goods_id"));
        params.put("notify_cp_url", payParams.get("notify_cp_url"));
        params.put("access_token", InstanceHelper.getInstance().getUserInfo().token);
        //创建订单
        if (orderType == "1") {
            // Only an orderType that is the same String instance as the literal "1" posts to
            // googlePurchaseUrl. Every other value, including "6" and "7", posts the same map to
            // createOrderUrl.
            sendRequest(UrlBuilder.HttpMethod.POST, UrlConfig.googlePurchaseUrl, params, callback);
        } else if (orderType != "6" && orderType != "7") {
            sendRequest(UrlBuilder.HttpMethod.POST, UrlConfig.createOrderUrl, params, callback);
        } else {
            sendRequest(UrlBuilder.HttpMethod.POST, UrlConfig.createOrderUrl, params, callback);
        }
    }

    /**
     * Static bridge used by loginFacebook; the btoken argument becomes the third_id of the server
     * request.
     */
    public static void runFbRegister(LoginManager2 loginManager2, String btoken, String userid, String userName,  LoginListener callback){
       loginManager2.doFbRegister(btoken, userid, userName, callback);
    }
    /**
     * Static bridge used by bindGoogle and bindFacebook to post a third-party bind for the current
     * user.
     */
    public static void runBindThirdAccount(LoginManager2 loginManager2, String uid, String token, String userName,  ResultCallback2 callback){
        loginManager2.bindThirdAccount(uid, token, userName, callback);
    }
    /**
     * 获得绑定邮箱
     *
     * @param callback 回调方法
     */
    public void fetchBindEmail(final ResultCallback2 callback) {
        CommonUtil.log(TAG, "doGetBindEmail .....");
        UserInfo userInfo = InstanceHelper.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<String, String>();
        // Without a logged-in user the map is empty apart from sign, and the request is still
        // sent.
        if (userInfo != null) {
            params.put("uid", userInfo.longUid);
        }
        params.put("sign", CommonUtil.buildSignString(params));
        performRequest(UrlBuilder.HttpMethod.GET, UrlConfig.emailGetUrl, params, callback);
    }
    /**
     * 请求接口地址
     *
     * @param method   请求方式
     * @param url      接口地址
     * @param params   参数
     * @param callback 回调方法
     */
    public void performRequest(final UrlBuilder.HttpMethod method, final String url, final Map<String, String> params, final ResultCallback2 callback) {

        // Sends the map exactly as given, so callers must add sign themselves before calling;
        // every caller in this class does so. The parsing and callback rules are the same as in
        // sendRequest.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult json = null;
                String response = null;
                if (method == UrlBuilder.HttpMethod.GET) {
                    String fullUrl = UrlBuilder.buildUrl(url, params);
                    response = UrlBuilder.get(fullUrl);
                    json = JsonParser.parsePayInfo(response);
                } else if (method == UrlBuilder.HttpMethod.POST) {
                    response = UrlBuilder.post(url, params);
                    json = JsonParser.parseOrderResult(response);
                }
                CommonUtil.log(LoginManager2.getTag(), "doReqForEGNetCall "+url+" "+response);
                if (callback != null && json != null) {
                    callback.onResult(json.code, json);
                }
            }
        });
    }

    /**
     * 下载图片
     *
     * @param imageUrl 图片地址
     * @param callback 回调方法
     */
    public void loadBitmap(final String imageUrl, final BitmapCallback callback) {
        // Downloads the image inside a TaskRunner task and always calls back when a callback is
        // given, passing whatever downloadBitmap returned, which may be null.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = UrlBuilder.downloadBitmap(imageUrl);
                CommonUtil.log(LoginManager2.getTag(), "doReqForEGNetCall "+imageUrl+" "+bitmap);
                if (callback != null) {
                    callback.onResult(bitmap);
                }
            }
        });
    }
    /**
     * Adds device_id and then a signature over the map, so it must be the last step before
     * sending; any field put afterwards is not covered by the sign.
     */
    public final void addDeviceInfo(Map<String, String> params) {
        Activity activity = InstanceHelper.getInstance().getContext();
        // A NullPointerException from fetching the id or signing is only printed. If it happens
        // before the sign is put, the request goes out without sign, and no error reaches the
        // caller.
        try {
            params.put("device_id", CommonUtil.getOrFetchAdId(activity));
            params.put("sign", CommonUtil.buildSignString(params));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored login user, runs Gp login without the silent flag, and on success
     * registers the returned id through fastRegister as account type "4".
     */
    public  void loginFastGoogle(final LoginListener listener){
        CommonUtil.log(TAG, "loginFastGoogle....");
        LoginManager3.getInstance().userInfo=null;
        InstanceHelper.getInstance().getContext();
        Gp.getInstance().login(false, new Gp.GpLoginCallback() {
            @Override
            public void OnLoginResult(Gp.GpUserInfo userInfo, int resultCode) {
                if (resultCode == 0 && userInfo != null && userInfo.getId() != null && userInfo.getId().length() > 0) {
                    final String uid = userInfo.getId();
                    final String idtoken = userInfo.getIdtoken();
                    // The token is masked as "***" when it has text; an empty or null token is
                    // printed as is. For example, "abc" logs "***" and null logs "null".
                    CommonUtil.log(getTag(), "uid = " + uid + "idtoken = " + (TextUtils.isEmpty(idtoken) ? idtoken : "***"));
                    // Uses the static Gp.GpUserInfo.Name rather than a field of the userInfo
                    // passed in, and passes silent false so the result is stored in LoginManager3.
                    fastRegister(uid, "4", Gp.GpUserInfo.Name, false, listener);
                } else {
                    // Any nonzero code, a null user or an empty id is reported to the listener as
                    // code 2 with no user.
                    listener.onLoginResult(2, null);
                }
            }
        });
    }

    /**
     * 游客绑定帐号
     *
     * @param username 帐号名称
     * @param password 密码
     * @param callback 回调方法
     */
    public void bindAndRegister(String username, String password, final ResultCallback2 callback) {
        CommonUtil.log(TAG, "doBindingRegister .....");
        UserInfo userInfo = InstanceHelper.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        // uid and access_token are sent only for a logged-in guest; the request still goes out
        // without them otherwise.
        if (userInfo != null) {
            params.put("uid", userInfo.longUid);
            params.put("access_token", userInfo.token);
        }
        params.put("platform_id", InstanceHelper.getInstance().CHANNEL_ID);
        params.put("os", "android");
        params.put("phone_pattern", "android");
        params.put("app_id", InstanceHelper.getInstance().getAppId());
        params.put("phone_model", CommonUtil.getDeviceModel());
        // Goes through sendRequest, so device_id and sign are added there and need not be set
        // here.
        sendRequest(UrlBuilder.HttpMethod.POST, UrlConfig.registBindUrl, params, callback);
    }

    /**
     * 解除绑定
     *
     * @param type     绑定类型
     * @param callback 回调方法
     */
    public void unbindThirdType(final String type, final ResultCallback2 callback) {
        Map<String, String> params = new HashMap<String, String>();
        UserInfo userInfo = InstanceHelper.getInstance().getUserInfo();
        if (userInfo != null) {
            params.put("uid", userInfo.longUid);
        }
        params.put("third_type", type);
        // The signature covers only uid (when present) and third_type, the two fields the unbind
        // request sends.
        params.put("sign", CommonUtil.buildSignString(params));
        performRequest(UrlBuilder.HttpMethod.POST, UrlConfig.bindRemoveUrl, params, callback);
    }

    /**
     * 绑定邮箱
     *
     * @param email    邮箱
     * @param callback 回调方法
     */
    public void bindEmail(String email, final ResultCallback2 callback) {
        CommonUtil.log(TAG, "doBindingEmail .....");
        UserInfo userInfo = InstanceHelper.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<String, String>();
        if (userInfo != null) {
            params.put("uid", userInfo.longUid);
        }
        params.put("email", email);
        params.put("app_id", InstanceHelper.getInstance().getAppId());
        // email and app_id are put before signing, so they are covered by the signature.
        params.put("sign", CommonUtil.buildSignString(params));
        performRequest(UrlBuilder.HttpMethod.POST, UrlConfig.emailBindUrl, params, callback);
    }

    /**
     * Registers a new account by username and password; the request is signed by sendRequest, not
     * here.
     */
    public void register(String username, String password, final ResultCallback2 callback) {
        CommonUtil.log(TAG, "doRegister .....");
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("os", "android");
        params.put("phone_pattern", "android");
        params.put("platform_id", InstanceHelper.getInstance().CHANNEL_ID);
        params.put("app_id", InstanceHelper.getInstance().getAppId());
        params.put("phone_model", CommonUtil.getDeviceModel());
        sendRequest(UrlBuilder.HttpMethod.POST, UrlConfig.registUrl, params, callback);
    }

    /**
     *
     * @param thirdUid 第三方登录Ｕｉｄ
     * @param accountType 类型
     * @param thirdName 命名
     * @param silent 是否静默登录
     * @param listener 监听器
     */
    public void fastRegister(final String thirdUid, final String accountType, final String thirdName, final boolean silent, final LoginListener listener) {
        // Logs in or registers through a third-party id on the thirdLoginUrl endpoint inside a
        // TaskRunner task. The parsed UserInfo is tagged with the third id, type and silent flag
        // and handed to the listener with its own code.
        CommonUtil.log(TAG, "doFastRegister third_uid=" + thirdUid + " third_type=" + accountType + " third_name=" + thirdName);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo json = null;
                String response;
                Map<String, String> params = new HashMap<String, String>();
                params.put("third_id", thirdUid);
                params.put("third_name", thirdName);
                params.put("third_type", accountType);
                params.put("app_id", InstanceHelper.getInstance().getAppId());
                params.put("phone_model", CommonUtil.getDeviceModel());
                params.put("sdk_ver", UrlConfig.sdkVersion);
                params.put("client_plat", "android");      //填android 表示android平台
                params.put("app_channel", InstanceHelper.getInstance().CHANNEL_ID);
                // Adds device_id and the sign last, after every other field has been put.
                addDeviceInfo(params);
                response = UrlBuilder.post(UrlConfig.thirdLoginUrl, params);
                CommonUtil.log(getTag(), "doFastRegister " + UrlConfig.thirdLoginUrl + " " + response);
                json = JsonParser.parseUserInfo(response);
                // These fields are set locally after parsing, so the server reply does not supply
                // thirdUid, thirdAccountType or silent.
                json.thirdUid = thirdUid;
                json.thirdAccountType = accountType;
                json.silent = silent;
                // A silent login leaves LoginManager3.userInfo unchanged. A non-silent one stores
                // the result whatever its code, unlike login2, which stores only code 0.
                if (!silent) {
                   LoginManager3.getInstance().userInfo = json;
                }
                if (listener != null) {
                    listener.onLoginResult(json.code, json);
                }
            }
        });
    }
    /**
     * 自动登录
     */
    public void autoLogin(final LoginListener listener){
        // Chooses between two paths. When there is no stored device id and no stored advertising
        // id, and CommonUtil.isAdIdDone reports true, it first fetches a server-generated id. In
        // any other case it logs in with whatever ids it found.
        LoginManager3.getInstance().userInfo = null;
        final Context context = InstanceHelper.getInstance().getContext();
        String oldDeviceId = LoginManager3.getInstance().getDeviceId(context);
        String adid = CommonUtil.getStoredAdId(context);
        boolean adidIsLatest = CommonUtil.isAdIdDone();
        if(TextUtils.isEmpty(oldDeviceId) && TextUtils.isEmpty(adid) && adidIsLatest){
            getInstance().getFastLoginGenneId(new ResultCallback2() {
                @Override
                public void onResult(int resultCode, ApiResult data) {
                    // The generated id arrives in data.message; it is saved under advertiseIdKey
                    // before the device login so that later runs can find it.
                    if(resultCode == 0 && data != null){
                        SdConfigStore.saveString(context, SdConfigStore.advertiseIdKey, data.message);
                        runFastDeviceLogin(LoginManager2.getInstance(), null, data.message, listener);
                    }else {
                        // On failure the context is cast to Activity for the dialog and toast. No
                        // login is attempted, and the listener receives nothing.
                        DialogUtils.dismissDialogs((Activity)context);
                        DialogUtils.showToast((Activity)context, ErrorMessages.getErrorMessage((Activity)context, resultCode));
                    }
                }
            });
        }else{
            // Uses the singleton rather than this instance; either id may be null or empty here.
            getInstance().doFastDeviceLogin(oldDeviceId,adid,listener);
        }
    }

    /**
     * 帐号登录
     * @param loginName
     * @param password
     * @param loginListener
     */
    public void login2(final String loginName, final String password, final LoginListener loginListener){
        CommonUtil.log(TAG, "doLogin .....");
        // Logs in with a name and password inside a TaskRunner task and always calls the listener,
        // when one is given, with the parsed code.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo json = null;
                String response;
                Map<String, String> params = new HashMap<String, String>();
                params.put("login_name", loginName);
                params.put("password", password);
                params.put("app_id",InstanceHelper.getInstance().getAppId());         //游戏唯一标识id
                params.put("phone_model",CommonUtil.getDeviceModel());  //终端型号
                params.put("sdk_ver", UrlConfig.sdkVersion);
                params.put("client_plat", "android");      //填android 表示android平台
                params.put("app_channel", InstanceHelper.getInstance().CHANNEL_ID);
                addDeviceInfo(params);
                response = UrlBuilder.post(UrlConfig.egLoginUrl, params);
                CommonUtil.log(getTag(), "doLogin " + UrlConfig.egLoginUrl + " " + response);
                json = JsonParser.parseUserInfo(response);
                json.silent = false;
                // Only a code of 0 keeps the user in LoginManager3; any other code clears it to
                // null, so a failed login also removes a previous user.
                LoginManager3.getInstance().userInfo = json.code == 0 ? json : null;
                if (loginListener != null) {
                    loginListener.onLoginResult(json.code, json);
                }
            }
        });
    }

    /**
     * facebook登录
     * @param listener
     */
    public  void loginFacebook(final LoginListener listener){
        // Clears the stored login user before starting Fb login, so a failed attempt leaves no
        // user behind.
        LoginManager3.getInstance().userInfo = null;
        Fb.getInstance().login(false, new Fb.LoginCallback() {
            @Override
            public void onLoginResult(Fb.FbUserInfo userInfo, int resultCode) {
                CommonUtil.log(getTag(), "loginFb result:" + resultCode);
                // Success needs code 0, a non-null user and a non-empty btoken; the btoken and the
                // id and name are read from static fields of Fb.FbUserInfo, not from the userInfo
                // argument.
                if (resultCode == 0 && userInfo != null && Fb.FbUserInfo.getBtoken() != null && Fb.FbUserInfo.getBtoken().length() >0) {
                    final String btoken = Fb.FbUserInfo.getBtoken();
                    runFbRegister(LoginManager2.this,btoken, Fb.FbUserInfo.FbId, Fb.FbUserInfo.Name, listener);
                }else{
                    // Any failed check is reported as code 2 with no user.
                    listener.onLoginResult(2, null);
                }
            }
        });
    }
    /**
     * Fetches app config for the given platform and app ids and passes the raw reply to
     * JsonParser.parseConfig together with the activity. No callback is made.
     */
    public void syncConfig(final String platformId, final String appId, final Activity activity) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id", appId);
                params.put("platform_id", platformId);
                params.put("version", "1");
                params.put("os", "android");
                // device_id is sent as an empty string and is part of the signed map.
                params.put("device_id", "");
                params.put("sign", CommonUtil.buildSignString(params));
                String response = UrlBuilder.post(UrlConfig.confirmParamUrl, params);
                CommonUtil.log(getTag(), "syncCfg " + UrlConfig.confirmParamUrl + " " + response);
                JsonParser.parseConfig(response, activity);
            }
        });
    }
    /**
     * 绑定google
     * @param callback
     */
    public  void bindGoogle(final ResultCallback2 callback){
        CommonUtil.log(TAG, "loginFastGoogle....");
        Gp.getInstance().login(false, new Gp.GpLoginCallback() {
            @Override
            public void OnLoginResult(Gp.GpUserInfo userInfo, int resultCode) {
                // Same checks as loginFastGoogle, but on success it binds the Gp id to the current
                // account instead of logging in.
                if (resultCode == 0 && userInfo != null && userInfo.getId() != null && userInfo.getId().length() > 0) {
                    final String uid = userInfo.getId();
                    final String idtoken = userInfo.getIdtoken();
                    CommonUtil.log(getTag(), "uid = " + uid + "idtoken = " + (TextUtils.isEmpty(idtoken) ? idtoken : "***"));
                    // Binds with third_type "4", the same type that loginFastGoogle uses for
                    // fastRegister.
                    runBindThirdAccount(LoginManager2.this,uid, "4", Gp.GpUserInfo.Name, callback);
                } else {
                    // Failure reaches the callback as code 2 with null data.
                    callback.onResult(2, null);
                }
            }
        });
    }

    /**
     * Logs in by device id inside a TaskRunner task. It sends the stored id as old_device_id and
     * an advertising id as new_device_id, then stores the parsed user in LoginManager3 with
     * account type "1" whatever its code.
     */
    public final void doFastDeviceLogin(final String oldDeviceId, final String newAdid, final LoginListener listener) {
        CommonUtil.log(TAG, "doFastDeviceLogin ....." + oldDeviceId + " new " + newAdid);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                InstanceHelper instanceHelper = InstanceHelper.getInstance();
                UserInfo json = null;
                String response;
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id", instanceHelper.getAppId());
                params.put("phone_model", CommonUtil.getDeviceModel());
                params.put("sdk_ver", UrlConfig.sdkVersion);
                params.put("client_plat", "android");      //填android 表示android平台
                params.put("app_channel", instanceHelper.CHANNEL_ID);
                String deviceId = oldDeviceId;
                if (deviceId != null) {
                    params.put("old_device_id", deviceId);
                }
                // When no advertising id is given, CommonUtil.getAdIdOrFallback is asked for one,
                // and it is sent only if it is non-empty.
                String adid = newAdid;
                if (adid != null) {
                    params.put("new_device_id", adid);
                } else {
                    adid = CommonUtil.getAdIdOrFallback(InstanceHelper.getInstance().getContext());
                    if (!TextUtils.isEmpty(adid)) {
                        params.put("new_device_id", adid);
                    }
                }
                params.put("sign", CommonUtil.buildSignString(params));
                response = UrlBuilder.post(UrlConfig.deviceLoginUrl, params);
                CommonUtil.log(getTag(), "doFastDeviceLogin " + UrlConfig.deviceLoginUrl + " " + response);
                json = JsonParser.parseUserInfo(response);
                // The later assignment wins: with oldDeviceId "d1" and an adid of "a2", thirdUid
                // ends as "a2". With "d1" and a null adid, both passed in and returned by the
                // fallback, it stays "d1". An empty fallback result is not null, so it still
                // replaces "d1".
                if (deviceId != null) {
                    json.thirdUid = deviceId;
                }
                if (adid != null) {
                    json.thirdUid = adid;
                }
                json.thirdAccountType = "1";
                json.silent = false;
                // Stored before the listener runs, so a listener that reads LoginManager3.userInfo
                // sees this result.
                LoginManager3.getInstance().userInfo = json;
                if (listener != null) {
                    listener.onLoginResult(json.code, json);
                }
            }
        });
    }

    /**
     * Posts an Fb login to fbLoginUrl inside a TaskRunner task; the first argument is the btoken,
     * sent as third_id and kept as thirdUid, and the second is sent as fb_id.
     */
    public final void doFbRegister(final String thirdUid, final String fbId, final String thirdName, final LoginListener listener) {
        CommonUtil.log(TAG, "doFbRegister third_uid=" + thirdUid + " third_name=" + thirdName);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo json = null;
                String response;
                Map<String, String> params = new HashMap<String, String>();
                params.put("third_id", thirdUid);
                params.put("third_name", thirdName);
                params.put("fb_id", fbId);
                params.put("client_plat", "android");      //填android 表示android平台
                params.put("app_channel", InstanceHelper.getInstance().CHANNEL_ID);
                params.put("sdk_ver", UrlConfig.sdkVersion);
                params.put("app_id", InstanceHelper.getInstance().getAppId());         //游戏唯一标识id
                params.put("phone_model", CommonUtil.getDeviceModel());  //终端型号
                addDeviceInfo(params);
                response = UrlBuilder.post(UrlConfig.fbLoginUrl, params);
                CommonUtil.log(getTag(), "doFbRegister " + UrlConfig.fbLoginUrl + " " + response);
                json = JsonParser.parseUserInfo(response);
                json.thirdUid = thirdUid;
                // Account type "2" marks this login; bindFacebook uses the same type when binding.
                json.thirdAccountType = "2";
                json.silent = false;
                LoginManager3.getInstance().userInfo = json;
                if (listener != null) {
                    listener.onLoginResult(json.code, json);
                }
            }
        });
    }
    /**
     * Verifies a purchase on the server from its original JSON and signature and returns
     * JsonParser.checkResult of the reply. The request runs on the calling thread, which waits for
     * the reply because UrlBuilder.post returns the response string.
     */
    public boolean handleGooglePay(Purchase purchase, Map<String, String> orderParams, String neworder,Activity context) {
        UserInfo userInfo = InstanceHelper.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("signed_data", purchase.getOriginalJson());  //谷歌支付原始结果数据
        params.put("eg_order_id", neworder);
        params.put("google_signature", purchase.getSignature());  //谷歌支付签名
        params.put("app_id", InstanceHelper.getInstance().getAppId());
        params.put("os", "android ");
        params.put("phone_model", CommonUtil.getDeviceModel());

        // uid, cp_uid and access_token are sent only when a user is logged in.
        if( userInfo != null){
            params.put("uid", userInfo.longUid);
            params.put("cp_uid", userInfo.uid);
            params.put("access_token",userInfo.token);
        }
        // The role and server fields are copied only when neworder is "0" and orderParams is
        // non-null. neworder must not be null, because equals is called on it.
        if(orderParams != null && neworder.equals("0")){

            params.put("player_role_id", orderParams.get("role_id"));
            params.put("player_role_level", orderParams.get("role_level"));
            params.put("player_server_id", orderParams.get("server_id"));
            params.put("server_id", orderParams.get("server_id"));
            params.put("player_role_name", orderParams.get("role_name"));

        }
        params.put("platform_id", InstanceHelper.getInstance().CHANNEL_ID);
        // device_id and sign are added after every other field, so the role fields sent above are
        // signed too.
        addDeviceInfo(params);
        String response = UrlBuilder.post(UrlConfig.googlePayUrl, params);
        CommonUtil.log(TAG, "handleGGPayByServer获取得数据是 .... " + UrlConfig.googlePayUrl + "---->" + response);
        return JsonParser.checkResult(response,context);
    }

    /**
     * Posts an analytics event inside a TaskRunner task and only logs the reply; nothing reports
     * success or failure to the caller.
     */
    public void reportEvent(final String type, final String eventValue,final String appId) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id", appId);
                params.put("event_name", type);
                params.put("phone_type", "android");
                // event_value is left out of both the request and the signature when it is null or
                // empty.
                if (!TextUtils.isEmpty(eventValue)) {
                    params.put("event_value", eventValue);
                }
                params.put("sign", CommonUtil.buildSignString(params));
                String response = UrlBuilder.post(UrlConfig.eventInsertUrl, params);
                CommonUtil.log(getTag(), "syncCfg " + UrlConfig.eventInsertUrl + " " + response);
            }
        });
    }

    /**
     * Fetches a key by GET with the signed fields in the query string and passes the reply to
     * JsonParser.parseGoogleKey with the activity.
     */
    public void syncGoogleKey(final String platformId, final String appId, final Activity activity) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("platform_id", platformId);
                params.put("device_id", "");
                params.put("app_id",appId);
                params.put("sign", CommonUtil.buildSignString(params));
                String fullUrl=UrlBuilder.buildUrl(UrlConfig.googleKeyUrl, params);
                String response = UrlBuilder.get(fullUrl);
                CommonUtil.log(getTag(), "syncGetKey " + fullUrl +" GoogleKey json " + response);
                JsonParser.parseGoogleKey(response, activity);
            }
        });
    }
    /**
     * 获得绑定信息
     */
    public  void doGetBindInfo(final BindInfoListener listener){
        CommonUtil.log(TAG, "doGetBindInfo....");
        // Reads the account's bind state inside a TaskRunner task and reports the parsed code to
        // the listener.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                String response;
                BindInfo json ;
                UserInfo userInfo = InstanceHelper.getInstance().getUserInfo();
                Map<String, String> params = new HashMap<String, String>();
                if(userInfo !=null){
                    params.put("uid", userInfo.longUid);
                }
                params.put("sign", CommonUtil.buildSignString(params));
                String fullUrl = UrlBuilder.buildUrl(UrlConfig.bindInfoUrl, params);
                response = UrlBuilder.get(fullUrl);
                CommonUtil.log(getTag(), "doGetBindInfo.." + UrlConfig.bindInfoUrl + "result " + response);
                json = JsonParser.parseBindInfo(response);
                // GuestBinder keeps the result only for code 0; any other code clears the earlier
                // bind info to null.
                GuestBinder.getInstance().bindInfo = json.getCode() == 0 ? json : null;
                if (listener != null) {
                    listener.onBindInfoResult(json.getCode(), json);
                }
            }
        });
    }
    /**
     * Binds a third-party id to the current user; openid is sent as third_id. The map is signed
     * here because performRequest does not sign.
     */
    public final void bindThirdAccount(final String openid, final String type, final String username, final ResultCallback2 callback) {
        Map<String, String> params = new HashMap<String, String>();
        UserInfo userInfo = InstanceHelper.getInstance().getUserInfo();
        if (userInfo != null) {
            params.put("uid", userInfo.longUid);
        }
        params.put("third_id", openid);
        params.put("third_type", type);
        params.put("third_name", username);
        params.put("sign", CommonUtil.buildSignString(params));
        performRequest(UrlBuilder.HttpMethod.POST, UrlConfig.bindThirdUrl, params, callback);
    }
    /**
     * facebook绑定
     */
    public void bindFacebook(final ResultCallback2 callback){
        InstanceHelper.getInstance().getContext();
        // Runs Fb login and, on a non-empty btoken, binds that token with third_type "2". Failure
        // is reported to the callback as code 2 with null data.
        Fb.getInstance().login(false, new Fb.LoginCallback() {
            @Override
            public void onLoginResult(Fb.FbUserInfo userInfo, int resultCode) {
                CommonUtil.log(getTag(), "loginFb result:" + resultCode);
                if (resultCode == 0 && userInfo != null && Fb.FbUserInfo.getBtoken() != null && Fb.FbUserInfo.getBtoken().length() >0) {
                    final String btoken = Fb.FbUserInfo.getBtoken();
                    runBindThirdAccount(LoginManager2.this,btoken, "2", Fb.FbUserInfo.Name, callback);
                }else{
                    callback.onResult(2, null);
                }
            }
        });
    }

}
