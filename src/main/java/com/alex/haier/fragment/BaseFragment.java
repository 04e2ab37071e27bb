/*
 * Base for the login and payment fragments: caches the host activity and its Resources in
 * onCreate, logs lifecycle steps and holds shared login-completion logic. mFastLoginCallback
 * receives the results of the Facebook and Google quick logins started by fbLogin and gpLogin. A
 * success goes to notifyFastLoginByFragment, which enables auto login, records the login type,
 * finishes the activity and forwards the result to LoginManager3. It also records guest bindings
 * in GuestBinder and saves ordinary registrations to LoginHistory.
 */
package com.alex.haier.fragment;

import app.login.GuestBinder;
import app.login.LoginListener;
import app.login.LoginManager2;
import app.login.LoginManager3;
import app.login.LoginHistory;
import app.core.CommonUtil;
import app.core.ErrorMessages;
import app.core.DialogUtils;
import app.core.ResUtils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alex.haier.bean.BindInfo;
import com.alex.haier.bean.UserInfo;
import com.alex.haier.external.google.Gp;
import com.alex.haier.instance.InstanceHelper;

public class BaseFragment extends Fragment {
	public static String TAG = BaseFragment.class.getSimpleName();

	public Activity context;

	public Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.log(TAG, "--->onCreate");
		// Null if the fragment is not attached yet; subclasses use context in onCreateView and in
		// callbacks without checking.
		context = this.getActivity();
		if (null != context) {
			res = context.getResources();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CommonUtil.log(TAG, "--->onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CommonUtil.log(TAG, "--->onActivityCreated");
	}

	public LoginListener mFastLoginCallback = new LoginListener() {

		@Override
		public void onLoginResult(int code, UserInfo userInfo) {
			CommonUtil.log(TAG, TAG + "loginInUI:code=" + code);
			DialogUtils.dismissDialogs(context);
			if (code == 0) {	
				// Type "4" triggers a Google revokeAccess after a successful login; equals is
				// called on thirdAccountType, so a null type throws.
				if (userInfo.thirdAccountType.equals("4")){
					Gp.getInstance().revokeAccess();
				}
				notifyFastLoginByFragment(code, userInfo);
			}else if(code == 2){
				DialogUtils.showToast(context, ResUtils.getString2(context, "login_failure_please_try_again_mu"));
			}else {
				// Every other failure code disables auto login, reopens login through
				// InstanceHelper, then shows the mapped error if an activity is present.
				LoginManager3.getInstance().setAutoLogin(false);
				InstanceHelper.getInstance().login();
				if(context != null){
					DialogUtils.showToast(context, ErrorMessages.getErrorMessage(context, code));
				}
			}

		}
	};
	
	public void fbLogin() {
		LoginManager2.getInstance().loginFacebook(mFastLoginCallback);
	}

	public void gpLogin() {
		LoginManager2.getInstance().loginFastGoogle(mFastLoginCallback);
	}

	public void notifyFastLoginByFragment(int code, UserInfo userInfo){
		LoginManager3.getInstance().setAutoLogin(true);
		// Integer.valueOf throws NumberFormatException for a non-numeric type; for example "4"
		// sets login type 4.
		LoginManager3.getInstance().setLoginType(Integer.valueOf(userInfo.thirdAccountType));
		// The activity is closed before the result is forwarded to LoginManager3's listener.
		context.finish();
		LoginManager3.getInstance().notifyLoginResult(code, userInfo);
	}
	
	/**
	 * 游客绑定成功
	 */
	public void  newBindInfoByVistorBound( String type,UserInfo ui){
		// Reuses the existing BindInfo or makes a new one; putting the same type again overwrites
		// the account stored for it.
		BindInfo bindInfo = GuestBinder.getInstance().bindInfo;
		if(bindInfo == null){
			bindInfo = new BindInfo();
		}
		bindInfo.getBindInfoMap().put(type, ui.account);
		GuestBinder.getInstance().bindInfo = bindInfo;
	}
	
	/**
	 * 普通注册成功
	 */
	public void regAccDone(String username, String password, int errorCode, UserInfo ui) {
		// The entry stores two MD5 digests, one of password followed by username and one of the
		// password alone, rather than the password itself.
		LoginHistory.HistoryEntry acc = new LoginHistory.HistoryEntry(username,
				CommonUtil.md5Hex(password + username), CommonUtil
				.md5Hex(password), "0");
		LoginHistory.getInstance().add(acc);
		LoginManager3.getInstance().setAutoLogin(true);
		LoginManager3.getInstance().setLoginType(0);
		// Unlike notifyFastLoginByFragment, this does not finish the activity.
		LoginManager3.getInstance().notifyLoginResult(errorCode, ui);
	}
	
}
