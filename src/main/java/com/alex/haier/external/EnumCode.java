/*
 * Groups integer codes for third-party login: callback outcomes at 0 and below, sign-in request
 * codes 9001 and 9002, and an invite request code.
 */
package com.alex.haier.external;

public class EnumCode
{
	
	/**
	 * 回调成功
	 */
	public static final int FB_CODE_SUCCESS = 0;
	
	/**
	 * 回调失败
	 */
	public static final int FB_CODE_FAILE = -1;
	
	/**
	 * Equals Android's Activity.RESULT_OK and shares -1 with FB_CODE_FAILE, so a bare -1 cannot
	 * tell them apart.
	 */
	public static final int RESULT_OK = -1;
	
	/**
	 * facebook取消
	 */
	public static final int FB_CODE_CANCLE = -2;
	
	/**
	 * 安装facebook失败
	 */
	public static final int FB_CODE_FB_UNINSTALL = -3;
	
	/**
	 * 要调用facebook登录的Activity已经被回收
	 */
	public static final int FB_CODE_SCENN_FAIL = -4;
	
	/**
	 * google 返回
	 */
	public static final int RC_SIGN_IN = 9001;
	
	/**
	 * google 
	 */
	public static final int  RC_GET_TOKEN = 9002;
	/**
	 * 邀请码代码
	 */
	
	public static final int REQUEST_INVITE = 0;
}
