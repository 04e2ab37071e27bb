package app.core;

import android.app.Activity;

public class ErrorMessages {

	public static String getErrorMessage(Activity activity, int ret) {
		String str = "";
		switch (ret) {

		case 0:// success
			str = getLocalizedString(activity, "operator_success_code_mu");
			break;

		case 2:// login unsuccess
			str = getLocalizedString(activity, "login_failure_please_try_again_mu");
			break;

		case 2001: // login param error
			str = getLocalizedString(activity, "code_login_param_error_mu");
			break;

		case 2002: // no user
			str = getLocalizedString(activity, "code_no_user_mu");
			break;

		case 2003: // user exists
			str = getLocalizedString(activity, "this_user_exist_mu");
			break;

		case 2004: // user exists
			str = getLocalizedString(activity, "this_user_exist_mu");
			break;
		
		case 2006:
			str = getLocalizedString(activity, "this__email_exist_code_guge");
			break;

		case 2007:
			str = getLocalizedString(activity, "this_password_error_code_mu");
			break;

		case 2008:// user type error
			str = getLocalizedString(activity, "this_usertype_error_code_mu");
			break;

		case 2009://the email is already bound
			str = getLocalizedString(activity, "this_email_is_already_bind");
			break;
	
		case 2010:
			str = getLocalizedString(activity, "this_not_bind_account_code_mu");
			break;

		case 2016://no email account bound yet
			str = getLocalizedString(activity, "error_code_not_binding_email_guge");
			break;
			
		case 2017://email error
			str = getLocalizedString(activity, "errorcode_email_error_guge");
			break;
			
		case 2019://account banned or blocked
			str = getLocalizedString(activity, "user_banned_blocked_mu");
			break;

		case 2026:
			str = getLocalizedString(activity, "this_user_aleardy_banded_mu");
			break;

		case 2027://third party account already bound
			str = getLocalizedString(activity, "this_third_already_binded_facebook_or_google_guge");
			break;

		case 2028:// already bound to google or facebook
			str = getLocalizedString(activity, "already_bind_third_google_or_facebook_guge");
			break;

		case 3000:
			str = getLocalizedString(activity, "error_token_error_mu");
			break;
			
		case 4003://you have not enough points
			str = getLocalizedString(activity, "errorcode_point_not_enough_guge");
			break;
			
		case 4008: // no such app info
			str = getLocalizedString(activity, "errorcode_no_such_appinfo_lianshu");
			break;

		case 4010: // google verify not passed
			str = getLocalizedString(activity, "errorcode_google_verify_not_pass_lianshu");
			break;
			
		case 4012:  // google pay failed
			str = getLocalizedString(activity, "errorcode_google_pay_fail_guge");
			break;
		case 4017://you have not set the goods's price
			str = getLocalizedString(activity, "error_dbgoods_price_isnull_mu");
			break;
			
		case 5002:  // check the google settings
			str = getLocalizedString(activity, "please_goto_google_setting_mu");
			break;
			
		case -200://local network error
			str = getLocalizedString(activity, "code_check_network_error_mu");
			break;
		default: // public error
			str = getLocalizedString(activity, "codeerror_public_server_busy_mu") + ret;
			break;
		}
		return str;
	}

	

	public static String getLocalizedString(Activity activity,
			String stringName) {
		return ResUtils.getString2(activity, stringName);
	}

}
