/*
 * Wraps the Facebook SDK behind one shared instance for login, link sharing, screenshot photo
 * sharing, game requests, app invites and app-event logging. Most public entry points store a
 * caller callback and set pendingAction, then call getToken. getToken either reuses the current
 * access token or starts the read-permission login, whose loginCallback leads into
 * getUserInfoByToken. That method fetches the profile, and handleUserInfoByPendingAction then
 * opens the share dialog, opens the request dialog, or runs the token_for_business lookup that
 * completes a login. init must run first, and the host activity must forward onActivityResult so
 * SDK results reach the registered callbacks.
 */
package com.alex.haier.external.facebook;

import app.login.LoginManager3;
import app.core.CommonUtil;
import app.core.DialogUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alex.haier.external.EnumCode;
import com.alex.haier.instance.AliInstance;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fb {

    public final static String TAG = "Fb";
    /**
     * Bundle key under which onSaveInstanceState stores pendingAction by enum name and onCreate
     * reads it back.
     */
    public final String PENDING_ACTION_BUNDLE_KEY = "com.enjoygame.sdk.third.fb.any:PendingAction";
    /**
     * When false, getUserInfoByToken shows a "Loading" progress dialog during the profile request.
     * login sets it on each call.
     */
    public boolean mLoginSilent = true;
    /**
     * Created on the first getInstance call. Every later call returns the same object, so
     * callbacks and pending state are shared by all callers.
     */
    public static Fb mFb;
    /**
     * Static, so the feed map set by feed() outlives any single instance. handleFbShare reads its
     * "Url" entry.
     */
    public static Map<String, String> mFeedInfo;
    public Map<String, String> mRequestInfo;
    public static Fb getInstance() {
        if (mFb == null)
            mFb = new Fb();
        return mFb;
    }
    public Activity mActivity;//用来更新主Activity
    public LoginCallback mLoginCallback;
    public FeedCallback mFeedCallback;
    public InviteCallback mInviteCallback;
    /**
     * Read from LoginManager3 at construction and read again in getUserInfoByToken's reply handler
     * and in loginCallback.onCancel. It decides whether a failed auto login retries or hands off
     * to AliInstance.
     */
    public boolean autoLogin = LoginManager3.getInstance().isAutoLogin();
    public static interface LoginCallback {
        public void onLoginResult(FbUserInfo user, int code);
    }
    public static interface FeedCallback {
        public void onFeedResult(int code);
    }
    public static interface InviteCallback {
        public void onInviteResut(int code);
    }
    public CallbackManager callbackManager;
    public ShareDialog shareDialog;
    public GameRequestDialog requestDialog;
    /**
     * The shown code only ever sets NONE, LOGIN, REQUEST and FEED. handleUserInfoByPendingAction
     * acts on FEED, REQUEST and LOGIN, and every other value falls to its default branch.
     */
    public enum PendingAction {
        NONE, LOGIN, REQUEST, FEED, POST_STATUS_UPDATE, POST_PHOTO, FRIEND_LIST
    }

    /**
     * Every field is static, so all instances share one Name, FbId and Btoken. Creating a new
     * FbUserInfo does not clear them; only the later assignments overwrite them.
     */
    public static class FbUserInfo {
        public static String Btoken;
        public static String getBtoken() {
            return Btoken;
        }

        public static String Name;
        public static String FbId;
    }

    public AccessToken mToken;//FB登陆的token
    public FbUserInfo mLastUser;//顾名思义，就是最后的用户

    /**
     * Caches the user in mLastUser, even when it is null. A null user always reports
     * FB_CODE_FAILE, whatever code was passed, and the callback is skipped when none is
     * registered.
     */
    private void notifyResult(FbUserInfo user, int code) {
        CommonUtil.log(TAG, "notifyResult:" + code + " user:" + user);
        mLastUser = user;
        if (user == null) {
            if (mLoginCallback != null) {
                CommonUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
                mLoginCallback.onLoginResult(user, EnumCode.FB_CODE_FAILE);
            }
            return;
        }
        CommonUtil.log(TAG, "Goet user.code:" + code + " user.name:" + user.Name + " user.token:" + user.Btoken);
        if (mLoginCallback != null){
            CommonUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
            mLoginCallback.onLoginResult(user, code);
        }
    }
    /**
     * Final login step. It fetches token_for_business with the current SDK token and stores it in
     * the static Btoken before the callback fires. Success reports 0, and a Graph error or a reply
     * without token_for_business reports -1.
     */
    private void getUserInfoAndNotify() {
        // GET /me/ with fields=token_for_business
        Bundle requestParams = new Bundle();
        // Only this field is requested, so the reply JSON carries token_for_business and the id.
        requestParams.putString("fields","token_for_business");
        // The token comes from AccessToken.getCurrentAccessToken, not mToken. After a successful
        // login the SDK has set it to the same token.
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/",
                requestParams,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {

                        CommonUtil.log(TAG, "response = "+response.toString());

                        if (response.getError() == null) {
                            try {
                                // mLastUser was built by getUserInfoByToken before this request
                                // was sent. Btoken is static, so FbUserInfo.getBtoken returns this
                                // value to any caller. getString throws JSONException when the
                                // field is absent, which leads to the failure branch.
                                mLastUser.Btoken = response.getJSONObject().getString("token_for_business");
                                CommonUtil.log("EGSDK", "------" + mLastUser.Btoken);
                                notifyResult(mLastUser, EnumCode.FB_CODE_SUCCESS);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                notifyResult(mLastUser, EnumCode.FB_CODE_FAILE);
                            }
                        } else {
                            notifyResult(mLastUser, EnumCode.FB_CODE_FAILE);
                        }
                    }
                });
        request.executeAsync();
    }
    public PendingAction pendingAction = PendingAction.NONE;
    /**
     * First step of every pending action. The current token is reused only when isHasToken accepts
     * it; otherwise the login screen opens, and its result comes back through loginCallback once
     * onActivityResult is forwarded.
     */
    private void getToken() {

        CommonUtil.log(TAG, "1. getToken");
        if (isHasToken()) {
            CommonUtil.log(TAG, "1. getToken cached");
            getUserInfoByToken();
        } else {
            // The SDK login call runs on the UI thread because it starts an activity.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.log(TAG, "1. getToken by logInWithPublishPermissions");
                    LoginManager.getInstance().logInWithReadPermissions(mActivity,
                            Arrays.asList("public_profile", "email"));
                }
            });
        }
    }
    /**
     * Reached from a cached token and from every loginCallback outcome. A null mToken, or no user in
     * the reply outside an auto login retry, is turned into failure callbacks for the pending action.
     */
    private void getUserInfoByToken() {
        CommonUtil.log(TAG, "2. getUserInfoByToken");
        if (mToken == null) {
            handleTokenIsNull();
            return;
        }
        // The progress dialog shown here is dismissed at the start of the reply handler, whatever
        // the outcome.
        if (!mLoginSilent) {
            if (mActivity != null)
                DialogUtils.showProgress(mActivity, "Loading");
        }
        CommonUtil.log(TAG, "2. getUserInfoByToken token_for_business");
        GraphRequest request = GraphRequest.newMeRequest(mToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject user, GraphResponse response) {
                        CommonUtil.log(TAG, "2. getUserInfoByToken requestme ok");
                        // autoLogin is refreshed here because LoginManager3 may have changed it
                        // since construction, for example in loginCallback.onCancel.
                        autoLogin = LoginManager3.getInstance().isAutoLogin();
                        if (mActivity != null)
                            DialogUtils.dismissDialogs(mActivity);
                        // Cleared before the user check so that a null reply leaves no user from
                        // an earlier request behind.
                        mLastUser = null;
                        if (user != null) {
                            CommonUtil.log(TAG, "got user info:" + user.toString());
                            mLastUser = new FbUserInfo();
                            // optString returns an empty string instead of throwing when name or
                            // id is missing, so a sparse profile still counts as a user.
                            mLastUser.Name = user.optString("name");
                            mLastUser.FbId = user.optString("id");
                            handleUserInfoByPendingAction();
                        } else if(autoLogin && pendingAction == PendingAction.LOGIN){
                            // During an auto login with no profile, the login screen is opened
                            // again rather than reporting failure. Its outcome returns through
                            // loginCallback.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.log(TAG, "1. getToken by logInWithPublishPermissions");
                                    LoginManager.getInstance().logInWithReadPermissions(mActivity,
                                            Arrays.asList("public_profile", "email"));
                                }
                            });
                        } else {
                            // No user: the pending action gets its failure callback.
                            handleTokenIsNull();
                        }
                    }
                });
        request.executeAsync();
    }
    /**
     * Only LOGIN goes on to the token_for_business step. FEED and REQUEST open their dialogs
     * straight away, and NONE or other values end here without any callback.
     */
    private void handleUserInfoByPendingAction() {

        CommonUtil.log(TAG, "3. handleUserInfoByPendingAction");
        switch (pendingAction) {
            case FEED:
                handleFbShare(mLastUser);
                break;
            case REQUEST:
                hanlderRequest(mLastUser);
                break;
            case LOGIN:
                getUserInfoAndNotify();
                break;
            default:
                break;
        }
    }
    /**
     * Needs both a user and mRequestInfo; if either is missing, only the invite callback hears a
     * failure. The dialog result later reaches the callback registered in initRequest.
     */
    private void hanlderRequest(FbUserInfo user) {
        if (user == null || mRequestInfo == null) {
            CommonUtil.log(TAG, "request failed");
            if (mInviteCallback != null)
                mInviteCallback.onInviteResut(EnumCode.FB_CODE_FAILE);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.log(TAG, "request dialog now");
                // request() stores only "Message" and "ToIds", so on that path ActionType and
                // ObjectId are null and the request goes out with action type TURN.
                String toIds = mRequestInfo.get("ToIds");
                String actionType = mRequestInfo.get("ActionType");
                String objectId = mRequestInfo.get("ObjectId");
                GameRequestContent.Builder builder = new GameRequestContent.Builder();
                if (toIds != null)
                    builder.setTo(toIds);
                if (actionType != null) {
                    // Any ActionType other than "askfor" or "send" leaves the action type unset on
                    // the builder.
                    if (actionType.contentEquals("askfor")) {
                        builder.setActionType(GameRequestContent.ActionType.ASKFOR);
                    } else if (actionType.contentEquals("send")) {
                        builder.setActionType(GameRequestContent.ActionType.SEND);
                    }
                } else {
                    builder.setActionType(GameRequestContent.ActionType.TURN);
                }
                if (objectId != null)
                    builder.setObjectId(objectId);
                builder.setMessage(mRequestInfo.get("Message"));
                // requestDialog exists only after init has called initRequest.
                requestDialog.show(builder.build());
            }
        });
    }
    /**
     * Feed codes here: -3 when the Facebook app is not installed, -1 when the share dialog cannot
     * show photos. The call returns silently when the activity is gone.
     */
    private void fbShareImg(Bitmap shareBitmap) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (!CommonUtil.isFacebookInstalled(mActivity)) {
            if (mFeedCallback!=null)
                mFeedCallback.onFeedResult(EnumCode.FB_CODE_FB_UNINSTALL);
            return;
        }
        // The bitmap is the decor view's drawing cache taken by scennShot.
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(shareBitmap)
                .build();

        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(photoContent);
        } else if (mFeedCallback != null) {
            mFeedCallback.onFeedResult(EnumCode.FB_CODE_FAILE);
        }
    }
    /**
     * Fails at once when there is no user, no feed map, or the share dialog cannot show link
     * content. Otherwise the link dialog opens on the UI thread and its result goes to
     * shareCallback.
     */
    private void handleFbShare(FbUserInfo user) {
        boolean canShow = ShareDialog.canShow(ShareLinkContent.class);
        if (user == null ||mFeedInfo==null || !canShow){
            if (mFeedCallback!=null)
                mFeedCallback.onFeedResult(EnumCode.FB_CODE_FAILE);
            CommonUtil.log(TAG, "feed failed. "+ user +"/"+ mFeedInfo +"/"+canShow);
            return;
        }
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            CommonUtil.log(TAG, "feed can show now");
            final ShareLinkContent.Builder cb =
                    new ShareLinkContent.Builder().setContentUrl(Uri.parse(mFeedInfo.get("Url")));
            CommonUtil.log(TAG, " Url=" + mFeedInfo.get("Url"));
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareDialog.show(cb.build());
                }
            });
        }
    }
    /**
     * Sets mToken to the current token even when it returns false, so later steps see that token.
     * A LOGIN accepts any unexpired token, while FEED and REQUEST also need the public_profile
     * permission.
     */
    private boolean isHasToken() {
        //返回当前的accessToken或null
        mToken = AccessToken.getCurrentAccessToken();
        return mToken != null && !mToken.isExpired()
                && (pendingAction == PendingAction.LOGIN || hasPublishPermission());
    }
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        //getCurrentAccessToken()---返回此进程的AccessToken单例实例。可能是null
        //getPermissions()---返回用户已授予的权限。
        return accessToken != null && accessToken.getPermissions().contains("public_profile");
    }
    /**
     * FEED reports -1 to the feed callback and REQUEST to the invite callback. Every other action
     * reports through the login callback.
     */
    private void handleTokenIsNull() {
        // Clears the cached user so a failure leaves no stale profile in mLastUser.
        mLastUser = null;
        switch (pendingAction) {
            case FEED:
                if (mFeedCallback != null)
                    mFeedCallback.onFeedResult(EnumCode.FB_CODE_FAILE);
                break;
            case REQUEST:
                if (mInviteCallback != null)
                    mInviteCallback.onInviteResut(EnumCode.FB_CODE_FAILE);
                break;
            // LOGIN, NONE and the other actions report through notifyResult with a null user, so
            // only the login callback hears of the failure.
            default:
                notifyResult(null, EnumCode.FB_CODE_FAILE);
                break;
        }
        CommonUtil.log(TAG, "2. getUserInfoByToken null");
    }
    /**
     * Returns the activity's whole decor view as a bitmap, or null when the activity is missing or
     * finishing, or when the drawing cache cannot be built. sceenShotToShare turns null into
     * FB_CODE_SCENN_FAIL.
     */
    private Bitmap scennShot() {
        if (mActivity != null && !mActivity.isFinishing()) {
            View view = mActivity.getWindow().getDecorView();
            //设置能否缓存绘图
            view.setDrawingCacheEnabled(true);
            //这个方法将给定视图的内容保存到位图中。
            view.buildDrawingCache();
            //返回视图的绘图缓存，或者返回null，如果缓存已关闭或者绘图失败，则返回null
            return view.getDrawingCache();
        }
        return null;
    }
    /**
     * Creates the game request dialog and routes its outcome to mInviteCallback through the shared
     * CallbackManager, so init must call it before hanlderRequest shows the dialog.
     */
    private void initRequest(Activity activity, CallbackManager manager) {
        requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(manager, new FacebookCallback<GameRequestDialog.Result>() {
            // 请求取消的处理
            @Override
            public void onCancel() {
                CommonUtil.log(TAG, "req result cancel");
                if (mInviteCallback != null)
                    mInviteCallback.onInviteResut(EnumCode.FB_CODE_CANCLE);
            }
            // 请求失败的处理
            @Override
            public void onError(FacebookException e) {
                if (e != null)
                    Toast.makeText(mActivity, "Request error:" + e.toString(), Toast.LENGTH_SHORT).show();
                if (mInviteCallback != null)
                    mInviteCallback.onInviteResut(EnumCode.FB_CODE_FAILE);
            }
            // 请求成功的处理
            @Override
            public void onSuccess(GameRequestDialog.Result result) {

                // Success reports the number of recipients in place of a status code. For example,
                // three selected friends call onInviteResut(3).
                int size = result.getRequestRecipients().size();
                CommonUtil.log(TAG, "req result ok "+size);
                if (mInviteCallback != null)
                    mInviteCallback.onInviteResut(size);
            }
        });
    }
    public List friendsInfoList = new ArrayList<>();//朋友列表

    public List<String> fb_ids = new ArrayList<String>();//FB_ID列表

    public int limit = 5;//限制数量，但是还没用

    /**
     * Registered with LoginManager in init. Every outcome either goes back through
     * getUserInfoByToken or, for a cancelled auto login, hands off to AliInstance.
     */
    public FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            // The token from the login result replaces whatever isHasToken stored earlier.
            mToken = loginResult.getAccessToken();
            CommonUtil.log(TAG, "onSuccess token:" + mToken);
            getUserInfoByToken();
        }

        @Override
        public void onCancel() {
            CommonUtil.log(TAG, "onCancel == " + pendingAction + "autoLogin=="+ autoLogin);
            autoLogin = LoginManager3.getInstance().isAutoLogin();
            // A cancelled auto login turns auto login off in LoginManager3 before handing control
            // to AliInstance, so the next attempt is not automatic. No login callback fires on
            // this path.
            if(autoLogin && pendingAction == PendingAction.LOGIN ){
                LoginManager3.getInstance().setAutoLogin(false);
                AliInstance.getInstance().login();
                return;
            }
            // mToken is left unchanged here; if it is null, getUserInfoByToken sends the pending
            // action its failure callback.
            getUserInfoByToken();

        }

        @Override
        public void onError(FacebookException exception) {
            CommonUtil.log(TAG, "onError:" + exception.getLocalizedMessage());
            // Clearing the token makes getUserInfoByToken report failure for the pending action
            // without sending a Graph request.
            mToken = null;
            getUserInfoByToken();
        }
    };
    /**
     * Shared by the link share in handleFbShare and the photo share in fbShareImg, so both report
     * through whichever FeedCallback was stored last.
     */
    public FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            CommonUtil.log(TAG, "Canceled");
            if (mFeedCallback!=null)
                mFeedCallback.onFeedResult(EnumCode.FB_CODE_CANCLE);
        }

        @Override
        public void onError(FacebookException error) {
            if (mFeedCallback!=null)
                mFeedCallback.onFeedResult(EnumCode.FB_CODE_FAILE);
            CommonUtil.log(TAG, String.format("Error: %s", error.toString()));
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            CommonUtil.log(TAG, "Success!" + result.getPostId());
            if (mFeedCallback!=null) {
                mFeedCallback.onFeedResult(EnumCode.FB_CODE_SUCCESS);
            }
        }
    };

    /**
     * Each logging call builds a new logger from mActivity, so init or setActivity must have
     * supplied an activity first.
     */
    public static AppEventsLogger getLogger(Context context) {
        return AppEventsLogger.newLogger(context);
    }

    public void loggerLevel(int level) {
        getLogger(mActivity).logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, level);
    }

    public void loggerTutorial() {
        getLogger(mActivity).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
    }

    public void logEvent(String eventName) {
        getLogger(mActivity).logEvent(eventName);
    }
    public void logPurchase(double price, String currency) {
        // Currency.getInstance needs an ISO 4217 code such as "USD" and throws
        // IllegalArgumentException for an unknown code.
        getLogger(mActivity).logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
    }

    /**
     * Must run before any other call. It stores the activity, initializes the SDK, and creates the
     * CallbackManager that the login, share and request callbacks all register with.
     */
    public void init(Activity activity) {
        mActivity = activity;
        //初始化
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        //激活应用程序事件的记录（安装次数，启动次数等）
        AppEventsLogger.activateApp(mActivity.getApplication());

        //主要通过它对于所有的Facebook接口的调用进行处理分发
        callbackManager = CallbackManager.Factory.create();
        //LoginManager (facebook 登录管理)
        //registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)---注册回调以将Facebook登录和AccessToken的结果传递给应用程序。
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        //ShareDialog(分享对话框)
        initShare(activity, callbackManager);
        // Both dialogs are built on the activity passed here; a later setActivity does not rebuild
        // them.
        initRequest(activity, callbackManager);
    }
    private void initShare(Activity activity, CallbackManager manager) {
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(manager, shareCallback);	//注册是Share的时候回调
    }

    /**
     * The callback is stored at once, but the request info is built and the flow started on the UI
     * thread. A second call before the dialog returns replaces both the callback and mRequestInfo.
     */
    public void request(final String message, final String toIds, InviteCallback callback) {
        CommonUtil.log(TAG,"message="+message);
        mInviteCallback = callback;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRequestInfo = new HashMap<String, String>();
                mRequestInfo.put("Message", message);
                mRequestInfo.put("ToIds", toIds);
                pendingAction = PendingAction.REQUEST;
                getToken();
            }
        });

    }
    /**
     * Does not go through the token flow and reports no result. Nothing happens when
     * AppInviteDialog.canShow returns false.
     */
    public void invite(final String appLinkUrl, final String previewImageUrl) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .setPreviewImageUrl(previewImageUrl)
                            .build();
                    AppInviteDialog.show(mActivity, content);
                }
            }
        });
    }
    /**
     * Like request, the callback is stored at once and the feed map and FEED action are set on the
     * UI thread before getToken starts the flow.
     */
    public void feed(final Map<String, String> feedInfo, FeedCallback callback) {
        mFeedCallback = callback;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFeedInfo = feedInfo;
                    pendingAction = PendingAction.FEED;
                    getToken();
                }
            });
    }
    /**
     * Skips the token flow and shares the screenshot straight away. A null bitmap reports
     * FB_CODE_SCENN_FAIL to the callback given here.
     */
    public void sceenShotToShare(FeedCallback callback) {
        mFeedCallback = callback;

        Bitmap bitmap = scennShot();
        if (bitmap == null){
            if (callback != null)
                callback.onFeedResult(EnumCode.FB_CODE_SCENN_FAIL);
            return;
        }
        fbShareImg(bitmap);
    }

    /**
     * Only changes the activity used for UI-thread work, toasts, progress dialogs and logging; the
     * SDK dialogs keep the activity from init.
     */
    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * The host activity must forward its results here, otherwise the login, share and request
     * callbacks never fire. Returns early when init has not created the manager.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        CommonUtil.log(TAG, "onActivityResult");
        if (callbackManager == null) {
            return;
        }
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }
    /**
     * Restores the pending action that onSaveInstanceState saved, so a result delivered after the
     * activity is recreated goes to the same branch.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            if (!TextUtils.isEmpty(name)) {
                try {
                    pendingAction = PendingAction.valueOf(name);
                } catch (NullPointerException nle) {
                    nle.printStackTrace();
                }
            }
        }
    }
    public void onDestroy() {
    }
    public void onSaveInstanceState(Bundle outState) {
        CommonUtil.log(TAG, "onSaveInstanceState");
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }
    /**
     * Sets the silent flag and callback before the flow starts because getUserInfoByToken and
     * notifyResult read them later. The result arrives asynchronously through the callback.
     */
    public void login(boolean silent, LoginCallback callback) {
        CommonUtil.log(TAG, "login");
        mLoginSilent = silent;
        mLoginCallback = callback;
        pendingAction = PendingAction.LOGIN;
        getToken();
    }

}
