/*
 * Hosts a local HTML login page in a WebView and turns calls from its JavaScript into account,
 * guest and registration logins, plus the gpLogin and fbLogin paths. The page reaches Java only
 * through the jsInterface object registered as "android". Its login and reg methods decode the
 * Base64 password, hash it with md5Hex and hand it to LoginManager2. Account login results arrive
 * at mLoginCallback, which depends on item_login having been set by login beforehand. Guest login
 * goes through LoginManager2.autoLogin, then either offers binding or queries bind info, depending
 * on whether the user is a visitor.
 */
package com.alex.haier.fragment;

import app.login.GuestBinder;
import app.login.LoginHistory;
import app.login.LoginHistory.HistoryEntry;
import app.login.LoginListener;
import app.login.LoginManager2;
import app.login.LoginManager2.ApiResult;
import app.login.LoginManager3;
import app.core.CommonUtil;
import app.core.DialogUtils;
import app.core.ErrorMessages;
import app.core.ResUtils;
import app.core.SdConfigStore;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.bean.UserInfo;
import com.alex.haier.instance.InstanceHelper;
import com.facebook.FacebookSdk;

import java.util.regex.Matcher;

public class SecondLoginFragment extends BaseFragment {

	public static final String TAG = "SecondLoginFragment";

	public Activity mActivity;

	public View view;

	public WebView webview;

	/**
	 * With the default "eg", doLoginByType does nothing; "fast", "fb" and "gp" each select a login
	 * path.
	 */
	public String loginType = "eg";

	public long lastClick;

	public String reg_username;

	public String reg_pwd;
	
	public Matcher matter;

	/**
	 * Built by jsInterface.login and read by mLoginCallback to save history on success, retry on
	 * 2022 and match the first history entry on failure; it stays null until login runs and is
	 * reset after a success.
	 */
	public HistoryEntry item_login;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mActivity = this.getActivity();

		view = View.inflate(
				context,
				ResUtils.getLayoutId(context,
						"layout_fragment_login_second"), null);

		webview = (WebView) view.findViewById(ResUtils.getViewId(context, "webview_second"));

		// Settings and the JavaScript bridge are applied before loadUrl inside initWebView, so the
		// page can call into Java as soon as it loads.
		initWebView();
		return view;
	}

	private void initWebView() {
		WebSettings settings = webview.getSettings(); 
		settings.setJavaScriptEnabled(true); // 如果访问的页面中有Javascript，则webview必须设置支持Javascript  
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {   
			
				settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); 
				//NOT SAFE: allows mixed content
			 
		}	
		settings.setBuiltInZoomControls(true); // 设置显示缩放按钮  
		settings.setDomStorageEnabled(true);   //开启 DOM storage API 功能  
		// The app cache path is the application's cache directory, reached through the application
		// context that FacebookSdk returns.
		String appCacheDir = FacebookSdk.getApplicationContext().
								getCacheDir().getAbsolutePath();  
		settings.setAppCachePath(appCacheDir); //设置  Application Caches 缓存目录  
		settings.setAllowFileAccess(true);    //设置可以访问文件
		settings.setAppCacheEnabled(true);    //开启 Application Caches 功能 
		
		// Only methods marked @JavascriptInterface in jsInterface can be called by the page, as
		// window.android.login(...) and so on.
		webview.addJavascriptInterface(new jsInterface(), "android");
		
		// The page receives the device language tag and the app id as query parameters.
		webview.loadUrl("file:///android_asset/web/login.html?lang="+CommonUtil.getLanguageTag(context)+"&app_id="+InstanceHelper.getInstance().getAppId());  
		
	}
	
	public LoginListener mLoginCallback = new LoginListener() {

		@Override
		public void onLoginResult(int code, UserInfo user) {
			CommonUtil.log(TAG, "loginInUI:code=" + code);
		
			// On success the dialog is dismissed, auto-login is enabled, the entry is saved, the
			// activity finishes, and only then are listeners notified.
			if(code == 0){
				DialogUtils.dismissDialogs(context);
				LoginManager3.getInstance().setLoginType(0);
				LoginManager3.getInstance().setAutoLogin(true);
				if(item_login != null){
					LoginHistory.getInstance().add(item_login);
				}
				item_login = null;
				context.finish();
				LoginManager3.getInstance().notifyLoginResult(code, user);
		}
		else if(code == 2022){
			LoginManager3.getInstance().setLoginType(0);
	        LoginManager2.getInstance().login2(item_login.uid,				
	        				item_login.newPwd, mLoginCallback);
	        return;
		}else{
			// Any other code turns auto-login off and shows the message mapped from that code.
			LoginManager3.getInstance().setAutoLogin(false);
			DialogUtils.dismissDialogs(context);
			HistoryEntry first = LoginHistory.getInstance().getFirst();
			if(first != null && item_login != null && first.uid.equals(item_login.uid)){
				LoginHistory.getInstance().clearFirst(); // only the failed account's own saved entry
			}
			DialogUtils.showToast(context, ErrorMessages.getErrorMessage(context, code));
		}
		}
	};

	/**
	 * Any value other than "eg" goes to fastDoLoginByType, where an unrecognised value also does
	 * nothing.
	 */
	private void doLoginByType() {
		if (!"eg".equals(loginType)) {
			fastDoLoginByType();
		}
	}

	private void fastDoLoginByType() {
		if ("fast".equals(loginType)) {
			fastLogin();
		} else if ("fb".equals(loginType)) {
			fbLogin();
		} else if ("gp".equals(loginType)) {
			gpLogin();
		}
	}

	private void fastLogin() {
		loginGuest();
	}

	private void loginGuest() {
		DialogUtils.showLoading(context);
		// On success the returned thirdUid is written under deviceIdKey before the visitor check;
		// on failure auto-login is turned off and InstanceHelper.login() is called.
		LoginManager2.getInstance().autoLogin(new LoginListener() {

			@Override
			public void onLoginResult(int code, UserInfo user) {
				if (code == 0) {
					String thirdUid = user.thirdUid;
					SdConfigStore.saveString(context, SdConfigStore.deviceIdKey, thirdUid);
					SdConfigStore.removeFromSdConfig(SdConfigStore.deviceIdKey, thirdUid);
					witchShowIsVisitor(user);
				} else {
					DialogUtils.dismissDialogs(context);
					LoginManager3.getInstance().setAutoLogin(false);
					InstanceHelper.getInstance().login();
					// getActivity() returns null once the fragment is detached, so the toast is
					// skipped if the result arrives late.
					if (getActivity() != null) {
						DialogUtils.showToast(context, ErrorMessages.getErrorMessage(getActivity(), code));
					}
				}
			}
		});
	}

	private void showBindTipsByFragment(Activity activity, UserInfo user) {
		DialogUtils.dismissDialogs(activity);
		// The bind tips dialog appears only past the guest limit; otherwise the guest login
		// completes as a code 0 result.
		if (GuestBinder.getInstance().exceedsGuestLimit(activity)) {
			MainActivitys.getInstance().createFragmentForDialog("BindTips");
		} else {
			notifyFastLoginByFragment(0, user);
		}
	}

	/**
	 * For non-visitor accounts, nonVisitorLogin is reset and bind info is queried, and the loading
	 * dialog is not dismissed in this method.
	 */
	private void witchShowIsVisitor(UserInfo user) {
		if (user.isVisitor()) {
			showBindTipsByFragment(context, user);
		} else {
			GuestBinder.getInstance().nonVisitorLogin = false;
			GuestBinder.getInstance().queryBindInfo(context);
		}
	}
	
	public class jsInterface { 

		/**
		 * After a successful registration it logs in at once, hashing reg_pwd so it matches what
		 * register sent; regAccDone receives the plain password after the activity finishes.
		 */
		public LoginManager2.ResultCallback2 regNetCallback = new LoginManager2.ResultCallback2() {

	        @Override
	        public void onResult(final int code, ApiResult apiResult) {
	        	if (code == 0) {
			        LoginManager2.getInstance().login2(reg_username, CommonUtil.md5Hex(reg_pwd), new LoginListener() {

				        @Override
				        public void onLoginResult(int code, UserInfo user) {
				        	DialogUtils.dismissDialogs(context);
				        	if (code == 0) {
					        	context.finish();
				        		regAccDone(reg_username, reg_pwd, code, user);
				        	} else {
								DialogUtils.showToast(context, ErrorMessages.getErrorMessage(context, code));
				        	}
				        }
			        });
	        	} else {
					DialogUtils.dismissDialogs(context);
					DialogUtils.showToast(context, ErrorMessages.getErrorMessage(context, code));
				}
	        }
	    };

		@JavascriptInterface
		public void loginguest() {
			CommonUtil.log(TAG, "-----loginguest----");
			loginGuest();
		}
		
		@JavascriptInterface
		public void loginGoogle() {
			CommonUtil.log(TAG, "-----loginguest----");
			gpLogin();
		}
		
		@JavascriptInterface
		public void loginfb() {
			CommonUtil.log(TAG, "-----loginguest----");
			fbLogin();
		}
		
		@JavascriptInterface
		public void login(String username, String pass) {
			CommonUtil.log(TAG, "-----login----" + username);
			// The decoded password is hashed twice with the same input, so the history entry and
			// login2 carry the same value.
			String pwd = new String(Base64.decode(pass, Base64.DEFAULT));
			item_login = new HistoryEntry();
			item_login.uid = username;
			item_login.newPwd = CommonUtil.md5Hex(pwd);
			item_login.type = "0";
			// This loading dialog is dismissed by mLoginCallback on every outcome except 2022.
			DialogUtils.showLoading(mActivity);
			LoginManager2.getInstance().login2(username, CommonUtil.md5Hex(pwd), mLoginCallback);
			
		}

		@JavascriptInterface
		public void reg(String username, String pass) {
			CommonUtil.log(TAG, "-----reg----" + username);
			DialogUtils.showLoading(context);
			String pwd = new String(Base64.decode(pass, Base64.DEFAULT));
			pwd = CommonUtil.md5Hex(pwd);
			reg_username = username;
			// pass is decoded again because pwd now holds the hash; reg_pwd keeps the plain text
			// while register receives the hash.
			reg_pwd = new String(Base64.decode(pass, Base64.DEFAULT));
			LoginManager2.getInstance().register(reg_username, pwd, regNetCallback);
		}

	}
    
    @Override
    public void onResume(){
    	super.onResume();
    }
}
