/*
 * Shows and changes which accounts are linked to the current login: the EG account, Facebook (type
 * code 2) and Google (type code 4). On creation every row starts as not bound, and only a
 * logged-in non-guest user triggers a server fetch whose map redraws the rows on the UI thread.
 * The Facebook and Google bind buttons share thidBindCallback, and bindType tells that callback
 * which provider was requested. A guest who binds is then logged in through fastRegister with the
 * provider's data; a registered user just re-fetches bind info. Unbinding is refused within an
 * hour of the bind time saved for that type.
 */
package com.alex.haier.fragment;

import app.core.CommonUtil;
import app.core.DialogUtils;
import app.core.ErrorMessages;
import app.core.PrefsHelper;
import app.core.ResUtils;
import app.core.TimeUtil;
import app.login.BindInfoListener;
import app.login.BindManager;
import app.login.GuestBinder;
import app.login.LoginListener;
import app.login.LoginManager2;
import app.login.LoginManager3;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.bean.BindInfo;
import com.alex.haier.bean.UserInfo;
import com.alex.haier.external.facebook.Fb;
import com.alex.haier.external.google.Gp;
import com.alex.haier.instance.AliInstance;

import java.util.Map;
import java.util.Set;

/** 绑定界面：显示并管理EG、Facebook、Google帐号的绑定状态
 * */
public class UserLoginBandAllFragment extends BaseFragment{
	public static String TAG="BandAllFragment";
	public TextView mEGAccTv,
	                 mFBAccTv,
	                 mGPAccTv;
	public Button mEGBindBtn,
	               mFBBindBtn,
	               mGPBindBtn,
	               mFBRmBindBtn,
	               mGPRmBindBtn;
	public ImageButton mBackBtn;
	public View mView;
	public Activity mActivity;
	/**
	 * Provider code of the bind last started, 2 Facebook or 4 Google. thidBindCallback and
	 * doLoginByVisitor read it when the result arrives, so it must be set before bindFacebook or
	 * bindGoogle is called.
	 */
	public int bindType = 2;
	/**
	 * Row templates whose "+++" placeholder is replaced with an account name or a status string.
	 */
	public String bindAllEgTv,bindAllFbTv,bindAllGpTv;

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(ResUtils.getLayoutId(context, "layout_loginfgragment_bind_all"), null);	
		// Must be set before the getView calls below, because getView resolves ids through
		// mActivity.
		mActivity = getActivity();
		mEGAccTv = (TextView)getView("eg_new_bind_all_eg_tv");
		mFBAccTv = (TextView)getView("tv_bind_all_fb_tv_mu");
		mGPAccTv = (TextView)getView("tv_bind_all_google_tv_guge");
		mEGBindBtn = (Button)getView("btn_bind_user_account_bind_mu");
		mFBBindBtn = (Button)getView("btn_bind_all_fb_bind_mu");
		mGPBindBtn = (Button)getView("btn_bind_all_google_bind_guge");
		mBackBtn = (ImageButton)getView("imgbtn_band_all_back_btn_mu");
		mFBRmBindBtn = (Button)getView("btn__bind_all_fb_remove_bind_btn_lianshu");
		mGPRmBindBtn = (Button)getView("eg_new_bind_all_gp_remove_bind_btn");
		// Runs only after every view is found, because initText writes to all three rows and their
		// buttons.
		initText();
		return mView;
	}
	
	/**
	 * Looks a child of mView up by resource name, so mView and mActivity must already be set.
	 */
	private View getView(String name){
		return mView.findViewById(ResUtils.getViewId(mActivity, name));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {	
		initListener();
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initListener(){
		CommonUtil.log(TAG, TAG+"--------->initListeners");
		// Auto-login is turned off while this page is open; the bind and unbind success paths turn
		// it back on.
		LoginManager3.getInstance().setAutoLogin(false);	
	   mEGBindBtn.setOnClickListener(new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			CommonUtil.log(TAG, "call banding eg acc...");
			// Clears LoginManager3's busy flag before the EG bind dialog fragment opens.
			LoginManager3.getInstance().loginBusy = false;
			MainActivitys.getInstance().createFragmentForDialog("BindAccount");
		}
	});	
	  mFBBindBtn.setOnClickListener(new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			CommonUtil.log(TAG, "call banding Facebook acc...");
			// Set before the call because the shared callback branches on it.
			bindType = 2;
			LoginManager2.getInstance().bindFacebook(thidBindCallback);			
		}
	});	 	
	  
	  mGPBindBtn.setOnClickListener(new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			CommonUtil.log(TAG, "call banding google acc...");
			bindType = 4 ;
			LoginManager2.getInstance().bindGoogle(thidBindCallback);			
		}
	});	 
	 
	 mFBRmBindBtn.setOnClickListener(new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			CommonUtil.log(TAG, "call remove banding Facebook acc...");
			doRemoveBindOrTips(2);			
		}
	});	
		 
		 mGPRmBindBtn.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					CommonUtil.log(TAG, "call remove banding google acc...");
					doRemoveBindOrTips(4);
				}
			});		 
		 
		 mBackBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
		      // Back closes the activity only once auto-login has finished; otherwise the BindTips
		      // dialog is shown.
		      if(LoginManager3.getInstance().autoLoginDone){
		    	  mActivity.finish();
		      }else{
		    	//未登录时显示提示框
		        MainActivitys.getInstance().createFragmentForDialog("BindTips");
		      }
				
			}
		});
		
	}


	private void initText(){
		// Templates are loaded first because initTextVisitor fills them in right after.
		bindAllEgTv =ResUtils.getString2(context, "login_bind_all_eg_tv_mu");
		bindAllFbTv = ResUtils.getString2(context, "login_bind_all_facebook_tv_lianshu");
		bindAllGpTv = ResUtils.getString2(context, "guge_google_login_bind_all_gp_tv");
      //初始化为非登录模式
      initTextVisitor();
     //当前游客登录了，如果没绑定也无需走获取绑定了请求了	
     UserInfo info = LoginManager3.getInstance().getUserInfo();
	   // Guests and a missing user keep the all-unbound view with no server request.
	   if(info != null&&(!info.isVisitor())){
		 initTextNoVisit(); 
		 }  
	} 

/**
 * 显示第三方绑定的帐号
 * */
	private void initTextByBindType(Map<String, String> bindInfoMap,String bindEgStr,String bindFbStr,String bindGpStr){
        //列出帐号		
		 Set<String> keySet = bindInfoMap.keySet();
		 // Keys are provider codes: "0" EG (shows the stored user name), "2" Facebook, "4" Google.
		 // Any other key is skipped.
		 for(String key:keySet){
			 if(key.equals("0")){
				//显示帐号并隐藏绑定按钮
				mEGBindBtn.setVisibility(View.GONE);
				 String userNmae = bindInfoMap.get(key);
				 // For example, a template "EG: +++" and a stored name "abc" give "EG: abc".
				 mEGAccTv.setText(bindEgStr.replace("+++", userNmae));	 
			 }else if(key.equals("2")){
			  //显示帐号并隐藏绑定按钮
				 showBindByType(mFBBindBtn,mFBRmBindBtn,mFBAccTv,bindFbStr);
			 }else if(key.equals("4")){
				 showBindByType(mGPBindBtn,mGPRmBindBtn,mGPAccTv,bindGpStr);
			 }
		 }		
		
	}

	/**
	 * Marks a provider as bound. It hides its bind button and shows its remove button.
	 */
	private void showBindByType(Button bindBtn,Button rmBindBtn,TextView accTv,String bindStr){
		bindBtn.setVisibility(View.GONE);
		rmBindBtn.setVisibility(View.VISIBLE);
		// Bound third-party rows show a fixed "bound" status string, not the account name.
		accTv.setText(bindStr.replace("+++", ResUtils.getString2(context, "now_you_is_banded_mu")));	
	}
	
	/**判断是否绑定过了*/
	private void initTextNoVisit(){
		// The loading dialog is dismissed in the callback whatever the result code.
		DialogUtils.showLoading(context);
		LoginManager2.getInstance().doGetBindInfo(new BindInfoListener() {		
			@Override
			public void onBindInfoResult(int code, BindInfo info) {
				CommonUtil.log(TAG, "bind info ..."+code);
				DialogUtils.dismissDialogs(context);
				// On failure only a toast appears and the rows keep their current state.
				if(code == 0){
					Map<String, String> bindInfoMap = info.getBindInfoMap();
				  //更新当前帐号的绑定信息
					BindManager.getInstance().notifyBindResult(AliInstance.CODE_SUCCESS, LoginManager3.getInstance().getUserInfo());			  
					// Passes the fetched map and the templates on so the views are changed on the
					// UI thread.
					refreshView(bindInfoMap, bindAllEgTv, bindAllFbTv, bindAllGpTv);
				}else{
					DialogUtils.showToast(context, ErrorMessages.getErrorMessage(context, code));
				}				
			}
		});
		
	}

	/** 显示全部未绑定的状态 */
	private void initTextVisitor(){
		// Puts all three rows into the not-bound state: status text, bind buttons shown, remove
		// buttons hidden.
		mEGAccTv.setText(bindAllEgTv.replace("+++", ResUtils.getString2(context, "bind_all_not_bind_mu")));
		mFBAccTv.setText(bindAllFbTv.replace("+++", ResUtils.getString2(context, "bind_all_not_bind_mu")));
		mGPAccTv.setText(bindAllGpTv.replace("+++", ResUtils.getString2(context, "bind_all_not_bind_mu")));
		mFBRmBindBtn.setVisibility(View.GONE);
		mGPRmBindBtn.setVisibility(View.GONE);
		mEGBindBtn.setVisibility(View.VISIBLE);
		mFBBindBtn.setVisibility(View.VISIBLE);
		mGPBindBtn.setVisibility(View.VISIBLE);
	}
	
	private void refreshView(final Map<String, String> bindInfoMap,final String bindAllEgTv,final String bindAllFbTv,final String bindAllGpTv){	
		 context.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				// The reset comes first because initTextByBindType only touches keys present in
				// the map, so a provider missing from it, such as one just unbound, falls back to
				// not bound.
				initTextVisitor();
				initTextByBindType(bindInfoMap,bindAllEgTv,bindAllFbTv,bindAllGpTv);		
			}
		});
		
	}
	/** 给游客绑定的的接口
	 * 
	 * */
	public LoginManager2.ResultCallback2 thidBindCallback = new LoginManager2.ResultCallback2() {	
		@Override
		public void onResult(int code, LoginManager2.ApiResult result) {
			DialogUtils.dismissDialogs(context);
			if (code == 0) {
				// Saves the bind time for this type, which doRemoveBindOrTips reads to block an
				// early unbind.
				PrefsHelper.saveBindTime(context, bindType);
				doLoginByVisitor();
			}else{
				DialogUtils.showToast(context, ErrorMessages.getErrorMessage(context, code));	
				//代表绑定第三方失败
				if(bindType == 4){
					// After a failed Google bind, the Google access is revoked.
					Gp.getInstance().revokeAccess();
				}							
			}	
		}
	};
	
	/**
	 * 第三方授权成功后的处理：游客用第三方信息快速登录，非游客刷新绑定信息
	 */
	private void doLoginByVisitor(){
		UserInfo loginUserInfo = LoginManager3.getInstance().getUserInfo();
		if(loginUserInfo!= null){
			boolean isVisitor = loginUserInfo.isVisitor();
			// A guest is logged in with the provider's data through fastRegister; a registered
			// user is only told of success and re-fetches bind info.
			if(isVisitor){
			if(bindType == 4){
				//如果是访客进行gp绑定
				loginGpByBind();
				}else{
		    	//访客绑定FB，需要登录进去,类似于第三方登录
					loginFbByBind();	
		    	}	
			}else{
			//非访客：提示绑定成功并刷新绑定信息
				LoginManager3.getInstance().setAutoLogin(true);	
				DialogUtils.showToast(context, ResUtils.getString2(context, "guge_band_successs_header"));
				initTextNoVisit();
				if(bindType == 4){
					Gp.getInstance().revokeAccess();
					}
				}	
			
		}else{
			 // With no current user, error message -1 is shown and nothing else happens.
			 DialogUtils.showToast(context, ErrorMessages.getErrorMessage(context, -1));
		}	

	}
	/**
	 * Result of the guest fast login. On success it makes the session non-guest, takes the login
	 * type from thirdAccountType, revokes Google access for type "4", refreshes bind info, reports
	 * the login to LoginManager3 and finishes the activity. On failure it turns auto-login off and
	 * shows a toast only while the fragment is still attached.
	 */
	public LoginListener mBindFastLoginCallback = new LoginListener(){
		@Override
		public void onLoginResult(int code, UserInfo userinfo){
			DialogUtils.dismissDialogs(context);
			if(code==0){
				//现在是非游客模式
				LoginManager3.getInstance().setAutoLogin(true);
				// Integer.valueOf throws NumberFormatException if thirdAccountType is not a
				// decimal number.
				LoginManager3.getInstance().setLoginType(Integer.valueOf(userinfo.thirdAccountType));
				if(userinfo.thirdAccountType.equals("4")){
				Gp.getInstance().revokeAccess();
				}
				initTextNoVisit();
				//这里需要记录第三方的状态
				newBindInfoByVistorBound("2", userinfo);
				LoginManager3.getInstance().notifyLoginResult(code, userinfo);
			    context.finish();
			}else{
				LoginManager3.getInstance().setAutoLogin(false);
				if(getActivity()!=null){
					DialogUtils.showToast(context, ErrorMessages.getErrorMessage(getActivity(),code));
				}
			}
		}	
	};	
	
	
	/**
	 * 进行facebook登录操作
	 * */
	private void loginFbByBind() {
		// Uses the Facebook data filled in by the preceding bindFacebook call. "2" is the
		// Facebook type code.
		String btokenStr = Fb.FbUserInfo.getBtoken();
		String name= Fb.FbUserInfo.Name;
		DialogUtils.showLoading(context);
		// Sends the Facebook token as the identifier with type "2" and the Facebook name as
		// nickname.
		LoginManager2.getInstance().fastRegister(btokenStr, "2", name, false,mBindFastLoginCallback);
	}



   private void loginGpByBind(){
	   String userIdStr = Gp.GpUserInfo.UserId;
	   String nickNameGp = Gp.GpUserInfo.Name;
	   DialogUtils.showLoading(context);
	   // Sends the Google user id as the identifier with type "4" and the Google name as nickname.
	   LoginManager2.getInstance().fastRegister(userIdStr, "4", nickNameGp, false, mBindFastLoginCallback);
	   
   }	
	
	
	
	/** 点击解绑所执行
	 * 
	 * */
	private void removeBindAcc(final int type){
		DialogUtils.showLoading(context);
		// Passes the type code to the server as a string, for example 4 becomes "4".
		LoginManager2.getInstance().unbindThirdType(""+type, new LoginManager2.ResultCallback2() {	
			@Override
			public void onResult(int code, LoginManager2.ApiResult result) {
				DialogUtils.dismissDialogs(context);
				if(code == 0){
					 initTextNoVisit();
					 DialogUtils.showToast(context, ResUtils.getString2(context, "remove_bind_third_success_mu"));					
					 LoginManager3.getInstance().setAutoLogin(true);
					 //解绑的是当前登录类型时重置登录类型
					 if(LoginManager3.getInstance().getLoginType() == type){
					 LoginManager3.getInstance().setLoginType(-1);	
					 }
					 if(type == 4){
					 Gp.getInstance().revokeAccess();
					 }
				}else if(code == 2029){
				    GuestBinder.getInstance().nonVisitorLogin = false;
					DialogUtils.showAlertDialog(context, ResUtils.getString2(context, "remove_bind_dialog_tips_when_remove_mu"));
				}else{
					DialogUtils.showToast(context, ErrorMessages.getErrorMessage(context, code));
				}				
			}
		});	
	}
	
	private void doRemoveBindOrTips(int type){
		// Both times are in seconds.
		long nowTime = TimeUtil.currentTimeSeconds();
		long savedTime = PrefsHelper.getBindTime(context, type);
		//放心此处不用判断初始时间为0的情况
		if((nowTime - savedTime) <=60*60){
			DialogUtils.showToast(context, ResUtils.getString2(context, "please_unbind_time_no_bind_tips_mu"));
		}else{
			removeBindAcc(type);
		}		
	}
	
	
	
}
