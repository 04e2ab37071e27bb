/*
 * Shows a form that binds the current session to a newly registered account after the user enters
 * an account and password and ticks a terms toggle. onCreateView inflates the layout and looks up
 * views by resource name, and onActivityCreated attaches listeners after those views exist. The
 * bind button validates input, checks the toggle, then calls bindAndRegister; callback logs in
 * with the same credentials and, on success, reports through BindManager and finishes the
 * activity. The close button either cancels a bind in progress or returns to the "BindAll" dialog.
 */
package com.alex.haier.fragment;

import app.login.BindManager;
import app.login.LoginListener;
import app.login.LoginManager2;
import app.login.LoginManager2.ApiResult;
import app.login.LoginManager3;
import app.core.CommonUtil;
import app.core.DialogUtils;
import app.core.ErrorMessages;
import app.core.ResUtils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.bean.UserInfo;
import com.alex.haier.instance.AliInstance;

public class UserLoginBandAccountFragment extends BaseFragment {

	public static String TAG = UserLoginBandAccountFragment.class.getSimpleName();

	public View view;

	public Button serviceBtn;

	public ImageView selectIb;

	public ImageView closeBtn;

	public Button bandingBtn;

	public EditText pwdEt;

	public EditText accountEt;
	
	/**
	 * account and pwd are captured when the bind button is clicked and read again by callback; pwd
	 * holds plain text and is hashed whenever it is sent.
	 */
	public String account;
	
	public String pwd;
	
	public Activity mActivity;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached here rather than in onCreateView, so every field found there is
		// already set.
		initListeners();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// mActivity must be assigned before the getView calls below, since getView resolves ids
		// through it.
		this.mActivity = this.getActivity();
		
		view = View.inflate(
				context,
				ResUtils.getLayoutId(context,
						"layout_fragment_band"), null);
		
		bandingBtn = (Button) getView("btn_reg_or_banding_btn_go_band_mu");
		serviceBtn = (Button) getView("btn_pay_reg_banding_service");
		selectIb = (ImageView) getView("btn_reg_or_mu_banding_btn_go_banding_select");
		pwdEt = (EditText) getView("edit_reg_banding_input_pwd_et_edit");
		accountEt = (EditText) getView("edit_band_user_banding_reg_mu");
		closeBtn = (ImageView) getView("btn_close_btn_band_mu");
		
		return view;
	}
	
	private void initListeners() {
		CommonUtil.log(TAG, "initListeners...");
		
		bandingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwd = pwdEt.getText().toString();
				account = accountEt.getText().toString();
				String err_msg = CommonUtil.checkUsernameAndPassword(context,account,pwd);
						
				if (err_msg != null) {
					DialogUtils.showToast(context, err_msg);
					return;
				}
				// Only the tag "no" blocks binding: an unset (null) tag passes this check, and the
				// first toggle click turns a null tag into "yes".
				if ("no".equals((String) selectIb.getTag())) {
					DialogUtils.showToast(context,
							ResUtils.getString2(context, "guge_user_reg_not_checked_hint"));
					return;
				}

				DialogUtils.showLoading(context);
				LoginManager2.getInstance().bindAndRegister(account, CommonUtil.md5Hex(pwd), callback);
			}
        });
		
		final Drawable selected=ResUtils.getDrawable(context,"mu_fuwu_selected_gb");
		final Drawable unSelected=ResUtils.getDrawable(context,"mu_fuwu_unselected_gb");
		selectIb.setOnClickListener(new OnClickListener() {
			@Override
		        public void onClick(View v) {
				// The tag string, not the drawable, is the state the bind button reads; the
				// background only mirrors it.
				if ("yes".equals((String) selectIb.getTag())) {
					selectIb.setTag("no");
					selectIb.setBackground(unSelected);
		        } else {
					selectIb.setTag("yes");
					selectIb.setBackground(selected);
				}
			}
		});
		serviceBtn.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
			}
		});
		closeBtn.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// While LoginManager3 reports a login in progress, closing sends CODE_CANCEL with
				// a null user and finishes; otherwise the user returns to the BindAll dialog.
				if (LoginManager3.getInstance().loginBusy) {
					BindManager.getInstance().notifyBindResult(AliInstance.CODE_CANCEL, null);
					mActivity.finish();
				} else {
					MainActivitys.getInstance().createFragmentForDialog("BindAll");
				}
			}
		});
	}
	
	private View getView(String name) {
		return view.findViewById(ResUtils.getViewId(mActivity, name));
	}
	
	/**
	 * The server result of bindAndRegister is handled here: code 0 leads to a second login2 call
	 * with the same account and hashed password, and any failure dismisses the loading dialog and
	 * shows the mapped message.
	 */
	public LoginManager2.ResultCallback2 callback = new LoginManager2.ResultCallback2() {

        @Override
        public void onResult(final int code, ApiResult apiResult) {
        	if (code == 0) {
        		LoginManager2.getInstance().login2(account, CommonUtil.md5Hex(pwd), new LoginListener(){
        			@Override
        			public void onLoginResult(final int code, UserInfo user) {
        				DialogUtils.dismissDialogs(context);
        				if(code == 0){
        					DialogUtils.showToast(context, ResUtils.getString2(context, "guge_band_successs_header"));
        		        	// Order on success: toast, record the visitor binding with type "0",
        		        	// call regAccDone with the plain password, notify bind listeners, then
        		        	// finish the activity.
        		        	newBindInfoByVistorBound("0", user);
        		        	regAccDone(account, pwd, code, user);
        	      			BindManager.getInstance().notifyBindResult(code, user);
        	      			context.finish();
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

}
