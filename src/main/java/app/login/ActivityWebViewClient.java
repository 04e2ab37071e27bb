/*
 * Routes link navigation inside a WebView owned by an activity. Alipay, mail, WeChat-pay and SMS
 * links are handed to other apps through intents, and every other URL is loaded again in the same
 * WebView. The activity given to the constructor launches each outside intent. Subclasses must
 * supply the page-started and page-finished hooks.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alex.haier.activity.UserCenter;

import java.util.HashMap;

public abstract class ActivityWebViewClient extends WebViewClient {
    public Activity activity;

    public ActivityWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
        Intent intent;
        if (urlNewString.contains("alipays://") || urlNewString.startsWith("mailto:")) {
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
                this.activity.startActivity(intent);
            } catch (Exception e) {
            }
        } else if (urlNewString.startsWith("weixin://wap/pay?")) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlNewString));
            this.activity.startActivity(intent);
        } else if (urlNewString.startsWith("sms")) {
            intent = new Intent();
            // ACTION_SENDTO with an sms URI opens a message composer addressed to that URI.
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(urlNewString));
            this.activity.startActivity(intent);
        } else if (activity instanceof UserCenter) {
            HashMap<String, String> header = new HashMap<String, String>();
            header.put("Referer", "http://wxpay.wxutil.com");
            view.loadUrl(urlNewString, header);
        } else {
            view.loadUrl(urlNewString);
        }
        // Every branch returns true, so the WebView never loads the URL by itself; any in-view
        // load happens through the explicit loadUrl calls above.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops loading any page whose certificate fails validation.
        handler.cancel();
    }

    @Override
    public abstract void onPageStarted(WebView view, String url, Bitmap favicon);

    @Override
    public abstract void onPageFinished(WebView view, String url);
}
