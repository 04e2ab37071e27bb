/*
 * Hosts a bundled HTML page in a WebView that collects an email address to bind and calls back
 * into Java. The page reaches jsInterface through the "android" object: bindemail trims and
 * validates the address, shows a loading dialog and calls LoginManager2.bindEmail with
 * BindEmailCallback. That callback dismisses the dialog and either shows the mapped error or shows
 * success and finishes the activity. close finishes the activity and reports a cancel result to
 * BindManager.
 */
package com.alex.haier.fragment;

import app.login.BindManager;
import app.login.LoginManager2;
import app.core.CommonUtil;
import app.core.DialogUtils;
import app.core.ErrorMessages;
import app.core.ResUtils;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alex.haier.instance.AliInstance;
import com.facebook.FacebookSdk;

public class BandEmailFragment extends BaseFragment {
    public static String TAG = "bandEmail";
    public Activity mActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public View view;

    public WebView webview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity =getActivity();
        view = View.inflate(context,
                ResUtils.getLayoutId(context, "layout_fragment_band_email"), null);
        webview = (WebView) view
                .findViewById(ResUtils.getViewId(context, "webview_band_email"));
        initWebView();
        return view;
    }

    private void initWebView() {
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        // setMixedContentMode only exists from API 21, hence the version guard.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);

        // The cache path is taken from the Facebook SDK's application context, so that SDK must be
        // initialized before this view is built.
        String dir = FacebookSdk.getApplicationContext().getCacheDir()
                .getAbsolutePath();
        settings.setAppCachePath(dir);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // "android" is the global object name the page uses to call jsInterface; only its
        // @JavascriptInterface methods are reachable from script.
        webview.addJavascriptInterface(new jsInterface(), "android");
        // 加载本地页面
        webview.loadUrl("file:///android_asset/web/bindEmail.html?lang="+CommonUtil.getLanguageTag(context));
    }

    public  class jsInterface {
        /**
         * Called from page script on a WebView worker thread rather than the UI thread; a null
         * email would throw on trim.
         */
        @JavascriptInterface
        public void bindemail(String email) {
            email = email.trim();
            // checkEmailFormat returns null for an acceptable address and the message to show
            // otherwise; on error the loading dialog is never opened.
            String error = CommonUtil.checkEmailFormat(mActivity,email);
            if (error != null) {
                DialogUtils.showToast(context, error);
                return;
            }
            DialogUtils.showLoading(context);
            LoginManager2.getInstance().bindEmail(email, BindEmailCallback);
        }
        @JavascriptInterface
        public void close(){
            mActivity.finish();
            // The activity is finished first, then the cancel code is reported with no payload.
            BindManager.getInstance().notifyBindResult(AliInstance.CODE_CANCEL, null);
        }
    }

    public LoginManager2.ResultCallback2 BindEmailCallback = new LoginManager2.ResultCallback2() {
        @Override
        public void onResult(int code, LoginManager2.ApiResult apiResult) {
            DialogUtils.dismissDialogs(context);
            // Any nonzero code is a failure mapped to text by ErrorMessages; the activity stays
            // open so the user can try again.
            if (code != 0) {
                DialogUtils.showToast(context, ErrorMessages.getErrorMessage(
                        context, code));
            } else {
                DialogUtils.showToast(context, ResUtils.getString2(mActivity, "email_fire_success_mu"));
                mActivity.finish();
            }
        }
    };

}
