/*
 * Keeps the current user's account, ids, token, bind and visitor flags, login code and third-party
 * account data.
 */
package com.alex.haier.bean;

import app.login.LoginManager3;

public class UserInfo {

	public String account, longUid, uid, token;
	/**
	 * 用户绑定了邮箱
	 */
	public boolean silent = false, emailBound = false, accountBound = false,
			isRegistEvent = false, isVisitor = false;

	/** 登录状态：未登陆-登录中-已登录 */
	public int code = 2;

	/** 第三方账号信息 */
	public String thirdUid = null, thirdAccountType = null, thirdNickName = null;

	public UserInfo() {

	}

	/**
	 * Resets to the defaults a new instance has, but leaves silent, thirdNickName and the three
	 * fields set above it unchanged.
	 */
	public void clear() {
		this.account = null;
		this.longUid = null;
		this.uid = null;
		this.token = null;

		this.emailBound = false;
		this.accountBound = false;
		this.isRegistEvent = false;
		this.isVisitor = false;

		this.code = 2;

		this.thirdAccountType = null;
		this.thirdUid = null;
	}

	/**
	 * 当前用户是否是绑定账号的登录方式
	 */
	public boolean isBindAcc() {
		// Both checks need a live login from LoginManager3, so stale flags after logout read as
		// false.
		boolean isLoggedIn = LoginManager3.getInstance().isLoggedIn();

		return isLoggedIn && this.accountBound;
	}
	/**
	 * 当前用户是否是游客登录
	 */
	public boolean isVisitor() {
		boolean isLoggedIn = LoginManager3.getInstance().isLoggedIn();

		return isLoggedIn && this.isVisitor;
	}

}
