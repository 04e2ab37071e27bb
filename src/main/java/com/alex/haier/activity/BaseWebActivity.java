/*
 * Base for web screens. onCreate inflates a layout with a header, a WebView and a progress bar,
 * binds those views by resource name, wires the header buttons and hands the WebView to
 * BindManager for setup. Subclasses then load a page from centerUrl or h5WebUrl, which add common
 * request parameters to a configured base URL.
 */
package com.alex.haier.activity;

import app.core.CommonUtil;
import app.core.ResUtils;
import app.core.UrlBuilder;
import app.core.UrlConfig;
import app.login.BindManager;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.TimeZone;

public class BaseWebActivity extends BaseActivity {
    /**
     * Set in onCreate before initViews, because getView reads it to find views.
     */
    public BaseWebActivity mInstance;
    public WebView mWebView;
    public ProgressBar pb;
    public RelativeLayout header;
    public TextView titleTv;
    public ImageButton backBtn;
    public ImageButton closeBtn;

    private View getView(String name){
        return mInstance.findViewById(ResUtils.getViewId(mInstance, name));
    }

    private void initViews(){
        backBtn = (ImageButton) getView("imgbtn_personal_center_header_back_mu");
        header = (RelativeLayout) getView("rela_personal_center_header_mu");
        titleTv = (TextView) getView("tv_personal_centertitle_mu");
        closeBtn = (ImageButton) getView("img_personal_centerclose_img_mu");
        mWebView = (WebView) getView("webview_personal_center_mu");
        pb = (ProgressBar) getView("progressbar_personal_center_mu");
    }

    private void initLinstener(){
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through the WebView history first and finishes the activity only when
                // there is nothing to go back to. Close finishes the activity directly.
                if(mWebView.canGoBack()){
                    mWebView.goBack();
                }else{
                    finish();
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInstance!=null){
                    mInstance.finish();
                }
            }
        });
    }
    public String centerUrl(){
        HashMap<String,String> maps = CommonUtil.buildCommonParams("yes", mInstance);
        // Only the center URL carries the device time zone, as its short standard-time display
        // name.
        maps.put("displayName", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        return UrlBuilder.build(UrlConfig.userUrl,maps);
    }

    public String h5WebUrl(){
        HashMap<String,String> maps = CommonUtil.buildCommonParams("no",mInstance);
        return UrlBuilder.build(UrlConfig.rechargeUrl,maps);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getLayoutId(this,"layout_web_personcenter"));
        mInstance = this;

        // Runs after setContentView and after mInstance is assigned, since both are needed to find
        // the views.
        initViews();
        initLinstener();
        BindManager.getInstance().setupWebView(mWebView,mInstance);
    }
}
