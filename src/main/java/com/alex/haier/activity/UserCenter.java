/*
 * Shows the user-center web page in the inherited WebView, but only when LoginManager3 holds a
 * userInfo; otherwise the activity closes at once. CenterWebClient shows the progress bar and
 * hides or shows the header when a page starts. When a page finishes, it hides the bar and sets
 * the static isFirst flag from whether the URL path is an index path. onKeyDown reads that flag to
 * choose between closing and going back in web history. onActivityResult hands a picked file to
 * the pending callback that matches the request code.
 */
package com.alex.haier.activity;

import app.core.CommonUtil;
import app.core.DialogUtils;
import app.core.FileChooserClient;
import app.core.ResUtils;
import app.core.UrlConfig;
import app.login.ActivityWebViewClient;
import app.login.BindManager;
import app.login.LoginManager3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.net.MalformedURLException;
import java.net.URL;


public class UserCenter extends BaseWebActivity{
    public static final String TAG = "Center";
    public UserCenter mInstance;

    public static final int REQUEST_SELECT_FILE = 100;
    public static final int FILECHOOSER_RESULTCODE = 1;

    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;

    /**
     * Static, so every UserCenter instance shares it and it keeps its value after one closes. True
     * means the last finished page had an index path.
     */
    public static Boolean isFirst = true;

    /**
     * Compared against the whole URL path with equals, so "/user/" or "/User" is not an index
     * page; query strings never matter because getPath drops them.
     */
    public String[]  indexArray = new String[]{"/user","/user/visitor","/index.php/user","/user/index","/index.php/user/index"};

    public class CenterWebClient extends ActivityWebViewClient {

        public ProgressBar mProgressBar = null;

        private CenterWebClient(ProgressBar progressBar, Activity currentAct) {
            super(currentAct);
            mProgressBar = progressBar;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar.setVisibility(View.VISIBLE);
            CommonUtil.log(TAG,"center url=="+url);
            // This is a substring test, so any URL whose text contains the egCenterUrl host, even
            // inside its query, hides the header.
            if(url.contains(CommonUtil.extractHost(UrlConfig.egCenterUrl))){
                UserCenter.this.header.setVisibility(View.GONE);
            }else{
                UserCenter.this.header.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(mProgressBar.getVisibility() != View.GONE){
                mProgressBar.setVisibility(View.GONE);
            }

            CommonUtil.log(TAG, "url = " + url);
            if (isDirect(url)) {
                UserCenter.this.isCenterIndex();
            } else {
                UserCenter.this.isCenterOtherPage();
            }
        }
    }

    private void isCenterIndex(){
        isFirst = true;
        CommonUtil.log(TAG, "isCenterIndex");
    }

    private void isCenterOtherPage(){
        isFirst = false;
        CommonUtil.log(TAG, "isCenterOtherPage");

    }

    private boolean isDirect(String url){

        try {
            URL  urlc = new URL(url);
            String path = urlc.getPath();
            for (String indexPath : indexArray) {
                if(indexPath.equals(path)){
                    return true;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Below Lollipop no branch runs, so pending callbacks are not answered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if(requestCode == REQUEST_SELECT_FILE)
            {
                if(null == uploadMessage) {
                    return;
                }
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                // Cleared after use so each callback gets exactly one answer.
                uploadMessage = null;
            }else if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage) {
                    return;
                }
                Uri result = null;
                // On cancel or missing data the callback still receives null, so it is answered
                // even when nothing was picked.
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }else {
                // Any other request code only shows a toast; super.onActivityResult is not called.
                DialogUtils.showToast(mInstance, ResUtils.getString2(mInstance,"upload_file_falie_mu"));
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the inner client and the toast helpers can reach this activity.
        mInstance = this;
        titleTv.setText(ResUtils.getString2(mInstance, "user_center_header_mu"));
        // Without userInfo no URL is loaded, no clients are set, and the activity finishes.
        if(LoginManager3.getInstance().userInfo!=null){
            String centerUrl = centerUrl();
            CommonUtil.log(TAG, "Center" + "-------->" + centerUrl);
            BindManager.getInstance().onBindEvent("center");
            // These request codes are the same ones onActivityResult checks, so a picked file
            // reaches the right callback.
            mWebView.setWebChromeClient(new FileChooserClient(mInstance, FILECHOOSER_RESULTCODE, REQUEST_SELECT_FILE));
            mWebView.setWebViewClient(new CenterWebClient(pb, mInstance));
            mWebView.loadUrl(centerUrl);
        } else {
            finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // On a non-index page Back steps through web history. On an index page it closes the
            // activity even if history remains.
            if(isFirst == false){
                mWebView.goBack();
                return true;
            }else if(isFirst == true){
                mInstance.finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void webViewGoBack() {
        mWebView.goBack();
    }

    public void webViewReload() {
        mWebView.reload();
    }

}
