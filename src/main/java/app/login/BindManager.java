/*
 * Coordinates the account-binding flows: it opens MainActivitys screens by action name, starts a
 * bind request, reports the outcome to one stored listener, and sets up WebViews with a JavaScript
 * bridge. One shared instance is reached through getInstance. startBind stores the listener that
 * notifyBindResult later calls, so a result reported before startBind runs reaches no one.
 * checkBindOrPrompt branches on whether the user already has a bound account: if so, the bind
 * email is fetched from the server; otherwise the bind-account screen opens.
 */
package app.login;

import app.core.CommonUtil;
import app.core.DialogUtils;
import app.core.ErrorMessages;
import app.core.ResUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alex.haier.activity.BaseActivity;
import com.alex.haier.activity.MainActivitys;
import com.alex.haier.bean.BindInfo;
import com.alex.haier.bean.UserInfo;
import com.alex.haier.instance.AliInstance;
import com.alex.haier.instance.InstanceHelper;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

public class BindManager {

   public static BindManager instance;
   public boolean bindRequested;
   /**
    * Activities recorded by trackActivity, each added at most once.
    */
   public List<Activity> activities;
   public AliInstance.BandListener listener;
   public UserInfo userInfo;

   public static String TAG = "Aili";

   /**
    * Creation is lazy and unsynchronized: the first call builds the instance and later calls
    * return the same one.
    */
   public static BindManager getInstance() {
      if (instance == null) {
         instance = new BindManager();
      }
      return instance;
   }

   public BindManager() {
      this.bindRequested = false;
      this.activities = new ArrayList<Activity>();
   }

   public void trackActivity(Activity a) {
      if (!activities.contains(a)) {
         activities.add(a);
      }
   }

   // Static entry used by the bind-email callback.
   public static void startEmailBind(BindManager manager) {
      manager.startBindEmail();
   }

   /**
    * Enables JavaScript, DOM storage, file access and the app cache, placed in the cache directory
    * of the Facebook SDK's application context. It then exposes a PersonCenterBridge to page
    * scripts as the object eg_user.
    */
   public void setupWebView(WebView webView, final BaseActivity activity) {
      webView.getSettings().setJavaScriptEnabled(true);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
      }
      webView.getSettings().setBuiltInZoomControls(true);
      webView.getSettings().setDomStorageEnabled(true);
      String appCachePath = FacebookSdk.getApplicationContext().getCacheDir().getAbsolutePath();
      webView.getSettings().setAppCachePath(appCachePath);
      webView.getSettings().setAllowFileAccess(true);
      webView.getSettings().setAppCacheEnabled(true);
      webView.addJavascriptInterface(new PersonCenterBridge(activity), "eg_user");
   }

   public void startGooglePay() {
      launchAction("GooglePay");
   }

   public void startLoginEntry() {
      launchAction("Loginentry");
   }

   /**
    * Marks auto-login as done on LoginManager3 before opening the bind-all screen.
    */
   public final void requestBindAll() {
      LoginManager3.getInstance().autoLoginDone = true;
      startBindAll();
   }

   public final void startBindAll() {
      launchAction("BindAll");
   }

   public final void startBindAccount() {
      launchAction("BindAccount");
   }

   public final void startBindEmail() {
      launchAction("BindEmail");
   }

   public void startBindTips() {
      launchAction("BindTips");
   }

   /**
    * Every start method ends here: the action name goes into the "Action" extra of an intent for
    * MainActivitys. When there is no current context, the call does nothing.
    */
   public void launchAction(String action) {
      Activity context = InstanceHelper.getInstance().getContext();
      if (context == null)
         return;
      Intent intent = new Intent(context, MainActivitys.class);
      intent.putExtra("Action", action);
      context.startActivity(intent);
   }

   public void startBind(String realAction, AliInstance.BandListener listener) {
      this.listener = listener;
      UserInfo user = InstanceHelper.getInstance().getUserInfo();
      Activity context = InstanceHelper.getInstance().getContext();
      // endsWith is called on the literal, so this is true when realAction is a suffix of
      // "bindAccount", such as "bindAccount", "Account" or the empty string. A null realAction
      // throws NullPointerException.
      if ("bindAccount".endsWith(realAction)){
         requestBindAll();
      } else {
         checkBindOrPrompt(user, context);
      }
   }

   /**
    * The bound user is converted, together with GuestBinder's bindInfo, into the SDK's user type.
    * With a null user the listener still receives the code, paired with a null user.
    */
   public void notifyBindResult(int code, UserInfo bindUser) {
      CommonUtil.log(TAG, "notifyBindFinalResult:" + code);
      BindInfo bindInfo = GuestBinder.getInstance().bindInfo;
      AliInstance.UserInfo userInfo = null;
      if (bindUser != null) {
         userInfo = InstanceHelper.getInstance().getCPUserInfo(bindUser, bindInfo);
      }
      if (this.listener != null) {
         this.listener.onBindResult(code, userInfo);
      }
   }

   public void onBindEvent(String event) {
   }

   public void clearUserInfo() {
      this.userInfo = null;
   }

   public boolean isBindRequested() {
      return this.bindRequested;
   }

   public void showWelcome(int code, UserInfo user) {
      // Only code zero shows the toast, and user must then be non-null. The name falls back from
      // account, to third-party nickname, to a localized guest string.
      if (code == 0) {
         Activity context = InstanceHelper.getInstance().getContext();
         String uname = user.account;
         if (uname == null) {
            uname = user.thirdNickName;
            if (uname == null) {
               uname = ResUtils.getString2(context, "guest_welcome_you_welcome_lianshu");
            }
         }
         DialogUtils.showToast(context, uname + "," + ResUtils.getString2(context, "guge_welcome_you_welcome"));
      }
   }

   public final void checkBindOrPrompt(UserInfo user, Activity activity) {
      // A null user ends the call without any prompt.
      if (user == null)
         return;
      if (user.isBindAcc()) {
         requestEmailBind(user, activity);
      } else {
         DialogUtils.showToast(activity, ResUtils.getString2(activity, "please_band_email_before_mu"));
         // Before the bind-account screen opens, LoginManager3 is flagged both busy and
         // auto-login-done.
         LoginManager3.getInstance().loginBusy = true;
         LoginManager3.getInstance().autoLoginDone = true;
         startBindAccount();
      }
   }

   public final void requestEmailBind(final UserInfo user, final Activity activity) {
      LoginManager2.getInstance().fetchBindEmail(new LoginManager2.ResultCallback2() {
         @Override
         public void onResult(int code, LoginManager2.ApiResult result) {
            // Code 0 marks the email bound and reports success; 2016 opens the bind-email screen;
            // any other code shows its error message.
            if (code == 0) {
               user.emailBound = true;
               notifyBindResult(AliInstance.EG_BIND_EMAIL_SUCESS, user);
            } else if (code == 2016) {
               BindManager.startEmailBind(BindManager.this);
            } else {
               DialogUtils.showToast(activity, ErrorMessages.getErrorMessage(activity, code));
            }
         }
      });
   }

}
