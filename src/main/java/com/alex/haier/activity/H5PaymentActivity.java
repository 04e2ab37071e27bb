/*
 * Payment web screen with two paths. It either loads a payment URL passed in the intent, letting
 * pages open popup windows whose navigation is sent back into the main WebView, or it loads the H5
 * recharge URL built by h5WebUrl. H5WebClient watches finished pages for the success page and
 * reports the result to PayManager's listener, then closes the screen. Back closes the activity
 * instead of walking the web history.
 */
package com.alex.haier.activity;

import app.core.CommonUtil;
import app.core.ResUtils;
import app.core.UrlConfig;
import app.login.ActivityWebViewClient;
import app.login.BindManager;
import app.login.PayManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class H5PaymentActivity extends BaseWebActivity {
    public final static String TAG = "H5PaymentActivity";
    /**
     * Separate from BaseWebActivity's field of the same name, which the super call has already
     * set; both end up pointing at this activity.
     */
    public H5PaymentActivity mInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;

        Intent intent = getIntent();
        // The presence of pay_type selects the popup-capable branch, but the URL itself is read
        // from pay_url.
        if (intent.getStringExtra("pay_type") != null) {
            // a payment url handed over in the intent
            String webUrl = intent.getStringExtra("pay_url");
            titleTv.setText("Official pay");
            BindManager.getInstance().onBindEvent("h5");
            CommonUtil.log(TAG, "webUrl = " + webUrl);

            mWebView.setWebViewClient(new H5WebClient(pb,mInstance));
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setSupportMultipleWindows(true);
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    CommonUtil.log(TAG,"windows open");
                    // A throwaway WebView receives the popup. Its first navigation is loaded into
                    // mWebView instead and reported as handled, so the popup never renders a page
                    // of its own.
                    WebView webview = new WebView(view.getContext());
                    webview.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            mWebView.loadUrl(url);
                            return true;
                        }

                    });

                    // Passing the new WebView back through the transport message completes the
                    // window request; returning true tells WebView a window was created.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(webview);
                    resultMsg.sendToTarget();
                    return true;
                }
            });
            mWebView.loadUrl(webUrl);
        } else {
            titleTv.setText(ResUtils.getString2(mInstance, "h5pay_header_title_guge"));
            String webUrl = h5WebUrl();

            BindManager.getInstance().onBindEvent("h5");
            CommonUtil.log(TAG, "webUrl = " + webUrl);

            mWebView.setWebViewClient(new H5WebClient(pb,mInstance));
            mWebView.loadUrl(webUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen outright, instead of stepping back through web history as the
        // header back button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mInstance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class H5WebClient extends ActivityWebViewClient {
        public ProgressBar mProgressBar = null;

        public H5WebClient(ProgressBar pb,Activity act) {
            super(act);
            mProgressBar = pb;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(mProgressBar.getVisibility()!=View.GONE){
                mProgressBar.setVisibility(View.GONE);
            }

            // the success page reports the pay result through its status parameter
            Uri uri = Uri.parse(url);
            if ("https".equals(uri.getScheme())
                    && "pay.example".equals(uri.getHost())
                    && "/success.php".equals(uri.getPath())) {
                if ("100".equals(uri.getQueryParameter("status"))) {
                    if(PayManager.getInstance().payListener!=null){
                        PayManager.getInstance().payListener.onPayResult(0);
                        H5PaymentActivity.this.finish();
                    }
                }
                else {
                    if (PayManager.getInstance().payListener != null) {
                        PayManager.getInstance().payListener.onPayResult(2);
                        H5PaymentActivity.this.finish();
                    }
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            CommonUtil.log(TAG, "-------url-----"+url);
            mProgressBar.setVisibility(View.VISIBLE);
            // The header is hidden whenever the URL contains the host of egCenterUrl, so those
            // pages show without the native title bar.
            if (url.contains(CommonUtil.extractHost(UrlConfig.egCenterUrl))) {
                header.setVisibility(View.GONE);
            }else{
                header.setVisibility(View.VISIBLE);
            }
        }
    }
}
