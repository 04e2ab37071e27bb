/*
 * Connects the game to its login, binding and payment SDK and to the Facebook and Google helpers.
 * init stores the activity, app id and channel, starts the helpers and builds mLoginCallbackHook;
 * every login entry point hands that hook to a login manager. On success the hook turns on
 * auto-login, saves the third-party uid, fetches bind info and only then notifies the game's
 * listener with a converted user record. On logout or failure it turns auto-login off, and a
 * failure also restarts login. Each payment entry point continues only when PayManager.startPay
 * returns 0, and the lifecycle methods forward to the Fb and Gp helpers.
 */
package com.alex.haier.instance;

import app.core.CommonUtil;
import app.core.DialogUtils;
import app.core.ErrorMessages;
import app.core.PrefsHelper;
import app.core.ResUtils;
import app.login.BindInfoListener;
import app.login.BindManager;
import app.login.GuestBinder;
import app.login.LoginListener;
import app.login.LoginManager2;
import app.login.LoginManager3;
import app.login.PayManager;
import app.pay.google.GooglePlayPay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alex.haier.bean.BindInfo;
import com.alex.haier.bean.UserInfo;
import com.alex.haier.external.facebook.Fb;
import com.alex.haier.external.google.Gp;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class InstanceHelper {
    public static final String TAG = "tag**";
    public String CHANNEL_ID;
    public Activity mActivity;
    public static InstanceHelper mInstance = null;
    public AliInstance.LoginListener mCPLoginListener;
    public static String APPID;
    public LoginListener mLoginCallbackHook;

    /**
     * Returns the shared instance, creating a new one on the first call and again after destroy()
     * has set mInstance to null.
     */
    public static InstanceHelper getInstance() {
        if (mInstance == null) {
            synchronized (InstanceHelper.class) {
                mInstance = new InstanceHelper();
            }
        }
        Log.d(TAG, "egsdkimpl-------------mInstance的hashcode:" + mInstance.hashCode());
        return mInstance;
    }

    /**
     * Must run before any login call, because login() returns early while mActivity is null and
     * mLoginCallbackHook is only built here. The stored counter goes up by one on each call, so a
     * third init stores 3.
     */
    public void init(final Activity activity, final String appId, final String channel) {
        int adCount = PrefsHelper.getAdCount(activity);
        PrefsHelper.saveAdCount(activity, adCount + 1);

        APPID = appId;
        mActivity = activity;
        CHANNEL_ID = channel;

        CommonUtil.prefetchAdId(mActivity);
        Fb.getInstance().init(mActivity);

        // Shared result handler for every login route; it dismisses any open dialog before
        // branching on the result code.
        mLoginCallbackHook = new LoginListener() {
            @Override
            public void onLoginResult(final int result, final UserInfo userInfos) {
                DialogUtils.dismissDialogs(mActivity);
                if (result == AliInstance.CODE_SUCCESS) {
                    // A successful login turns auto-login on, records the third-party uid and
                    // counts the login before bind info is requested.
                    LoginManager3.getInstance().setAutoLogin(true);
                    GuestBinder.getInstance().saveThirdUid(userInfos, mActivity);
                    GuestBinder.getInstance().countGuestLogin(userInfos, mActivity);

                    DialogUtils.showLoading(mActivity);
                    // The game is notified only inside this callback, after bindInfo has been
                    // stored, so getCPUserInfo builds its bound_type_list from the fresh data. On
                    // an error the toast is shown and the game still gets err in place of the
                    // original result.
                    LoginManager2.getInstance().doGetBindInfo(new BindInfoListener() {
                        @Override
                        public void onBindInfoResult(int err, BindInfo bindInfo) {
                            CommonUtil.logDebug(TAG, "bind info ..." + err);
                            DialogUtils.dismissDialogs(mActivity);
                            if (err == 0) {
                                GuestBinder.getInstance().bindInfo = bindInfo;
                            } else {
                                String errorMsg = ErrorMessages.getErrorMessage(mActivity, err);
                                DialogUtils.showToast(mActivity, errorMsg);
                            }
                            notifyCpLoginCallback(err, userInfos);
                        }


                    });
                } else if (result == AliInstance.EG_CODE_USER_LOGOUT) {
                    LoginManager3.getInstance().setAutoLogin(false);
                    notifyCpLoginCallback(result, userInfos);
                } else {
                    // Any other result turns auto-login off, shows the login flow again through
                    // login(), and still reports the failure code to the game.
                    LoginManager3.getInstance().setAutoLogin(false);
                    InstanceHelper.getInstance().login();
                    notifyCpLoginCallback(result, userInfos);
                }
            }
        };
        // The install event is reported only while no "app_install" marker is stored; saving the
        // marker afterwards stops later init calls from reporting it again.
        if (TextUtils.isEmpty(PrefsHelper.getOlConfigValue(mActivity, "app_install"))) {
            LoginManager2.getInstance().reportEvent("app_install", "", APPID);
            PrefsHelper.putOlConfig(mActivity, "app_install", "app_install");
        }
        LoginManager2.getInstance().syncGoogleKey(CHANNEL_ID, APPID, mActivity);
        LoginManager2.getInstance().syncConfig(CHANNEL_ID, APPID, mActivity);
        Gp.getInstance().init(mActivity);

    }

    public void setActivity(Activity context) {
        Fb.getInstance().setActivity(context);
        Gp.getInstance().setActivity(context);
    }

    /**
     * Does nothing unless the game has set a listener. For account type "2" the nickname is taken
     * from the last Facebook user and for "4" from the last Google user. It becomes null when that
     * helper has no last user, and other types keep their existing nickname.
     */
    private void notifyCpLoginCallback(int result, UserInfo userInfos) {
        if (mCPLoginListener != null) {
            if (userInfos != null) {
                if (userInfos.thirdAccountType != null) {
                    if (userInfos.thirdAccountType.contentEquals("2")) {
                        String fbNickName = null;
                        if (Fb.getInstance().mLastUser != null) {
                            Fb.FbUserInfo userInfo = Fb.getInstance().mLastUser;
                            fbNickName = userInfo.Name;
                        }
                        userInfos.thirdNickName = fbNickName;
                    }
                    else if (userInfos.thirdAccountType.contentEquals("4")) {
                        String gpNickName = null;
                        if (Gp.getInstance().mLastUser != null) {
                            Gp.GpUserInfo userInfo = Gp.getInstance().mLastUser;
                            gpNickName = userInfo.Name;
                        }
                        userInfos.thirdNickName = gpNickName;
                    }
                }
            }

            BindManager.getInstance().showWelcome(result, userInfos);
            AliInstance.UserInfo cpUserInfos = getCPUserInfo(userInfos, GuestBinder.getInstance().bindInfo);
            mCPLoginListener.onLoginResult(result, cpUserInfos);
        }
    }

    public void switchAccount() {
        LoginManager3.getInstance().logout();
        login();
    }

    /**
     * Clears the stored user and turns auto-login off without notifying the game's listener. When
     * nobody is logged in, it shows the "you_not_login_mu" string looked up by resource name.
     */
    public void logOut() {
        if (LoginManager3.getInstance().isLoggedIn()) {
            LoginManager3.getInstance().clearUserInfo();
            LoginManager3.getInstance().setAutoLogin(false);

        } else {
            DialogUtils.showToast(mActivity, mActivity.getResources().getString(mActivity.getResources().getIdentifier("you_not_login_mu", "string", mActivity.getPackageName())));
        }
    }

    /**
     * Reports CODE_CANCEL with a null user to the game's listener, if one is set.
     */
    public void setUserCancelCallback() {
        if (mCPLoginListener != null) {
            mCPLoginListener.onLoginResult(AliInstance.CODE_CANCEL, null);
        }
    }

    public void setLoginCallback(AliInstance.LoginListener listener) {
        this.mCPLoginListener = listener;
    }

    /**
     * Returns early with only a log entry when init has not set an activity.
     */
    public void login() {
        if (mActivity == null) {
            Log.d("initError", "mActivity null");
            return;
        }


        LoginManager3.getInstance().login3(mLoginCallbackHook);
    }

    public void loginFastFb() {
        LoginManager2.getInstance().loginFacebook(mLoginCallbackHook);
    }

    public void loginFastGoogle() {
        LoginManager2.getInstance().loginFastGoogle(mLoginCallbackHook);
    }

    public void loginFastDevice() {
        LoginManager2.getInstance().autoLogin(mLoginCallbackHook);
    }

    public UserInfo getUserInfo() {
        return LoginManager3.getInstance().getUserInfo();
    }


    /**
     * Binding requires a logged-in user; otherwise a toast is shown and the listener is never
     * called.
     */
    public void bindingUser(String type, AliInstance.BandListener listener) {
        if (!LoginManager3.getInstance().isLoggedIn()) {
            DialogUtils.showToast(mActivity, ResUtils.getString2(mActivity, "you_not_login_mu"));
            return;
        }
        BindManager.getInstance().startBind(type, listener);
    }

    /**
     * Stores the payment parameters and then starts in-app billing; the order matters because
     * billing is started after the parameters are in place.
     */
    public void setRoleMessage(Map<String, String> params) {
        GooglePlayPay.getInstance().setPayParams(params);
        GooglePlayPay.getInstance().initBilling(mActivity, "inapp");

    }

    public void getGoogleSubs(AliInstance.GoogleSubsCallback callback) {
        GooglePlayPay.getInstance().setSubsCallback(callback);
        GooglePlayPay.getInstance().initBilling(mActivity, "subs");
    }

    /**
     * A non-zero code from startPay ends the payment here, leaving the listener to whatever
     * startPay did with it.
     */
    public void pay(Map<String, String> params, AliInstance.payListener listener) {
        int code = PayManager.getInstance().startPay(params, listener);
        if (code != 0) {
            return;
        }
        PayManager.getInstance().payWithListener(params, listener);
    }


    public void cpOfficialpay(Map<String, String> params, AliInstance.payListener listener) {
        int code = PayManager.getInstance().startPay(params, listener);
        if (code != 0) {
            return;
        }
        PayManager.getInstance().queryThirdPayResult(mActivity);
    }

    public void cpGooglepay(Map<String, String> params, AliInstance.payListener listener) {
        int code = PayManager.getInstance().startPay(params, listener);
        if (code != 0) {
            return;
        }

        PayManager.getInstance().openPayCenter();
    }

    /**
     * Copies uid, token and bound flags, then maps bind keys to labels: "0" to EG, "2" to FB, "4"
     * to GP. Other keys are skipped, so keys {"2","4","9"} give [FB, GP] in the map's iteration
     * order. The list stays unset when bindInfos is null or its map is empty.
     */
    public AliInstance.UserInfo getCPUserInfo(UserInfo userInfo, BindInfo bindInfos) {
        AliInstance.UserInfo cpUserInfo = new AliInstance.UserInfo();

        if (userInfo != null) {
            cpUserInfo.cp_uid = userInfo.uid;
            cpUserInfo.cp_token = userInfo.token;
            cpUserInfo.is_email_bound = userInfo.emailBound;
            cpUserInfo.is_account_bound = userInfo.accountBound;
        }
        if (bindInfos != null) {
            Map<String, String> bindInfoMap = bindInfos.getBindInfoMap();
            Set<String> keys = bindInfoMap.keySet();
            if (bindInfoMap.size() > 0) {
                cpUserInfo.bound_type_list = new ArrayList<>();
                for (String key : keys) {
                    if (key.equals("0")) {
                        cpUserInfo.bound_type_list.add("EG");

                    } else if (key.equals("2")) {
                        cpUserInfo.bound_type_list.add("FB");
                    } else if (key.equals("4")) {
                        cpUserInfo.bound_type_list.add("GP");
                    }

                }
            }

        }
        return cpUserInfo;
    }

    public void onCreate(Bundle savedInstanceState) {
        Fb.getInstance().onCreate(savedInstanceState);
    }

    public void onStart() {
        Gp.getInstance().onStart();
    }

    public void onStop() {
        Gp.getInstance().onStop();
    }

    public void onSaveInstanceState(Bundle outState) {
        Fb.getInstance().onSaveInstanceState(outState);
    }

    /**
     * Both helpers receive every result, so each one must ignore request codes that are not its
     * own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fb.getInstance().onActivityResult(requestCode, resultCode, data);
        Gp.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public String getAppId() {
        return APPID;
    }

    /**
     * Clears the bound user and mInstance, so the next getInstance builds a fresh object. The
     * static APPID is kept.
     */
    public void destroy() {
        BindManager.getInstance().clearUserInfo();
        mInstance = null;
        Fb.getInstance().onDestroy();
    }


    public Activity getContext() {
        return mActivity;
    }
}
