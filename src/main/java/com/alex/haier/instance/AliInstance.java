/*
 * Entry point kept as a lazily created singleton. Most of its methods forward to the
 * InstanceHelper singleton; openUCenter and addActivity go to LoginManager3 and BindManager
 * instead. It also declares result codes, callback interfaces and a UserInfo holder. init must run
 * before login, because login uses the impl field that only init sets. The three pay methods
 * return without calling their listener when LoginManager3 reports no logged-in user, and
 * onResume, onPause and openActivityPage do nothing.
 */
package com.alex.haier.instance;

import app.login.BindManager;
import app.login.LoginManager3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AliInstance {

	public InstanceHelper impl;
	public static AliInstance muInstance;

	/**
	 * The bind fragment passes CODE_SUCCESS to BindManager.notifyBindResult after bind info is
	 * fetched.
	 */
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_CANCEL = 1;
	public static final int CODE_FAIL = 2;
	public static final int EG_CODE_USER_LOGOUT = 3;
    public static final int EG_BIND_EMAIL_SUCESS=4;
	
	public static interface GoogleSubsCallback {
		void onGoogleSubsCallback(int i);
	}
	
	public static interface LoginListener {
		void onLoginResult(int i, UserInfo userinfo);
	}
	
	public static interface payListener {
		void onPayResult(int i);
	}
   
	public static interface BandListener {
		void onBindResult(int i, UserInfo userinfo);
	}
	

	/**
	 * A fresh instance starts with both flags false and an empty, non-null bound type list.
	 */
	public static class UserInfo {
		public String cp_uid;
		public String cp_token;
		public boolean is_email_bound = false;
		public boolean is_account_bound = false;
		public List<String> bound_type_list = new ArrayList<String>();	
	}
	
	/**
	 * Fields of an interface are implicitly public static final, so these are string constants.
	 */
	public static interface SkuType {
		 String INAPP = "inapp"; //应用内商品
	     String SUBS = "subs"; //订阅
	}


	/**
	 * The instance is created on the first call and the same object is returned afterwards.
	 */
	public static AliInstance getInstance() {
		if (muInstance == null) {
			synchronized (AliInstance.class) {
				muInstance = new AliInstance();
			}
		}
		return muInstance;
	}
	
	public void init(Activity a, String appId, String channelId,
			Bundle b) {
		
		// With a null activity only a log line is written; impl stays unset and InstanceHelper is
		// not initialised.
		if (a == null) {
			Log.d("initError", "初始化失败"+"-------------activity是空值");	
			return;
		}

		impl = InstanceHelper.getInstance();
		impl.init(a, appId, channelId);
		// Forwards the bundle to InstanceHelper.onCreate right after InstanceHelper's init.
		AliInstance.getInstance().onCreate(b);
	}

	public void onCreate(Bundle b) {
		InstanceHelper.getInstance().onCreate(b);
	}

	public void onStart() {
		InstanceHelper.getInstance().onStart();
	}

	public void onStop() {
		InstanceHelper.getInstance().onStop();
	}

	public void onSaveInstanceState(Bundle b) {
		InstanceHelper.getInstance().onSaveInstanceState(b);
	}

	public void onResume() {
	
	}

	public void onPause() {
	
	}

	public void destroy() {
		InstanceHelper.getInstance().destroy();
	}

	public void setActivity(Activity a) {
		InstanceHelper.getInstance().setActivity(a);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		InstanceHelper.getInstance().onActivityResult(requestCode, resultCode,
				data);
	}

	public void login() {
		// impl is null until init has succeeded, so calling login earlier throws
		// NullPointerException.
		impl.login();
	}


	public void egLogout() {
		InstanceHelper.getInstance().logOut();
	}

	
    public void openUCenter(){
    	 LoginManager3.getInstance().openUserCenter();
    }

	public void setLoginCallback(LoginListener listener) {
		InstanceHelper.getInstance().setLoginCallback(listener);
	}

	public void switchAccount() {
		InstanceHelper.getInstance().switchAccount();
	}

	public void bindingUser(String bindType,BandListener bindlistener){
		InstanceHelper.getInstance().bindingUser(bindType,bindlistener);
	}

	/**
	 * Without a logged-in user this returns at once and the listener is never called.
	 */
	public void pay(Map<String, String> cpinfo, payListener listener) {
		if (!LoginManager3.getInstance().isLoggedIn()){
			return;
		}
		InstanceHelper.getInstance().pay(cpinfo, listener);
	}
	
	public void cpOfficialpay(Map<String, String> cpinfo, payListener listener) {
		if (!LoginManager3.getInstance().isLoggedIn()) {
			return;
		}
		InstanceHelper.getInstance().cpOfficialpay(cpinfo, listener);
	}
	public void cpGooglepay(Map<String,String> cpinfo,payListener listener){
		if (!LoginManager3.getInstance().isLoggedIn()){
			return;
		}
		InstanceHelper.getInstance().cpGooglepay(cpinfo,listener);	
	}
	
	public void setRoleMessage(Map<String, String> cpinfo) {
		InstanceHelper.getInstance().setRoleMessage(cpinfo);
	}

	public void addActivity(Activity activity) {
		BindManager.getInstance().trackActivity(activity);
	}
	
	
	public void getGoogleSubs(GoogleSubsCallback subsCallback) {
		InstanceHelper.getInstance().getGoogleSubs(subsCallback);
	}
	
	public void openActivityPage(Map<String,Object> cpinfo){
	}

}
