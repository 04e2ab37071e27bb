/*
 * Shows a prompt that lets a guest user either go on as a guest or open the account-binding
 * dialog. onCreateView inflates the layout and finds the two buttons, and onActivityCreated then
 * wires their listeners, turning auto login off first. The guest button passes the current user
 * info with code 0 to notifyFastLoginByFragment, which closes the activity and reports the login.
 * The rebind button clears autoLoginDone and asks MainActivitys to show the "BindAll" fragment.
 */
package com.alex.haier.fragment;

import app.login.LoginManager3;
import app.core.CommonUtil;
import app.core.ResUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.bean.UserInfo;

/**
 * 游客绑定提示页面：继续游客登录或重新绑定
 *
 */
public class BandAuthTipsFragment extends BaseFragment {
    public static String TAG = "BandAuthTipsFragment";
    public View mView;
    public Activity mActivity;

    public Button guestLoginBtn;//游客登录
    public Button relateBtn;//重新绑定


    /**
     * Looks up a view id by its resource name at runtime through ResUtils, so mView and mActivity
     * must already be set; calling it before onCreateView would dereference a null mView.
     */
    private View getView(String id) {
        return mView.findViewById(ResUtils.getViewId(mActivity, id));
    }

    private void initViews() {
        guestLoginBtn = (Button) getView("btn_band_guest_tips_content_mu");
        relateBtn = (Button) getView("eg_new_login_bind_tip_relate_btn");

    }


    private void initListener() {
        // Auto login is switched off as soon as the prompt is wired; only the guest path turns it
        // back on, through notifyFastLoginByFragment.
        LoginManager3.getInstance().setAutoLogin(false);
        guestLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.log(TAG, TAG + "-->click guest login again...");
                UserInfo ui = LoginManager3.getInstance().getUserInfo();
                // Code 0 is the success code in BaseFragment's flow; notifyFastLoginByFragment
                // parses ui.thirdAccountType as an integer, so a null user info or a non-numeric
                // type throws there.
                notifyFastLoginByFragment(0, ui);
            }

        });
        relateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.log(TAG, TAG + "-->click relate...");
                LoginManager3.getInstance().autoLoginDone = false;
                MainActivitys.getInstance().createFragmentForDialog("BindAll");
            }

        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The buttons were found in onCreateView, so attaching listeners before the super call is
        // safe in this order.
        initListener();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // context is the activity cached in BaseFragment.onCreate, which runs before onCreateView.
        mView = inflater.inflate(ResUtils.getLayoutId(context, "lianshulayout_login_guest_bind_dialog"), null);
        mActivity = getActivity();
        initViews();
        return mView;
    }


}
