/*
 * Exposes methods to the JavaScript of a WebView, where BindManager registers it as eg_user. Page
 * scripts can read the login token, finish the activity or log out, open banner links, store or
 * clear a time stamp under a key, and copy text. Methods marked JavascriptInterface run off the UI
 * thread, so openSelf posts its page load to the UI thread.
 */
package app.login;

import app.core.CommonUtil;
import app.core.DialogUtils;
import app.core.PrefsHelper;
import app.core.ResUtils;
import app.core.TimeUtil;
import app.core.UrlBuilder;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.alex.haier.activity.BaseWebActivity;

import java.util.HashMap;
import java.util.Map;

public class PersonCenterBridge {

    public Activity activity;
    public static String pluginName = "PersonCenterPlugin";

    public PersonCenterBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getToken() {
        // If LoginManager3 returns no user info, this throws NullPointerException.
        return LoginManager3.getInstance().getUserInfo().token;
    }

    @JavascriptInterface
    public void close(String type) {
        CommonUtil.log(pluginName, "type = " + type);
    }

    @JavascriptInterface
    public void cancel() {
        activity.finish();
    }

    @JavascriptInterface
    public void logout() {
        activity.finish();
        LoginManager3.getInstance().logout();
    }

    @JavascriptInterface
    public void SuccessRecharge(int amount) {
    }

    @JavascriptInterface
    public void clickBanner(String isIn, String url) {
        String finalUrl = this.buildUrlWithParams(url);
        // Only the exact string "self" loads the link in this WebView; any other value opens a
        // browser chooser, and a null isIn throws.
        if (isIn.equals("self")) {
            this.openSelf(finalUrl);
        } else {
            this.openInBrowser(finalUrl);
        }
    }

    @JavascriptInterface
    public void noMoreShow(String key, boolean shouldShow) {
        // true stores the current time in seconds under the key; false removes the key.
        if (shouldShow) {
            String currentTime = String.valueOf(TimeUtil.currentTimeSeconds());
            PrefsHelper.saveAdvId(activity, key, currentTime);
        } else {
            PrefsHelper.removeOlConfig(activity, key);
        }
    }

    @JavascriptInterface
    public void toCopy(String info) {
        ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the trimmed text, while the toast shows the text untrimmed.
        clipboard.setText(info.trim());
        DialogUtils.showToast(this.activity, info + " " + ResUtils.getString2(this.activity, "ucenter_tocope_success_mu"));
    }

    /**
     * Keeps only the parameter names already in the link, swapping in the common-parameter value
     * wherever one has the same name. Common parameters the link lacks are not added. For example,
     * a query uid=x&a=1 with a common uid of 42 becomes uid=42 and a=1 on the same base. HashMap
     * gives no fixed parameter order.
     */
    public final String buildUrlWithParams(String url) {
        Map<String, String> urlParams = CommonUtil.parseQueryParams(url);
        String urlBase = url.split("[?]")[0];
        HashMap<String, String> commonParams = CommonUtil.buildCommonParams("yes", this.activity);
        HashMap<String, String> filtered = new HashMap<String, String>();
        for (String key : urlParams.keySet()) {
            filtered.put(key, commonParams.containsKey(key) ? commonParams.get(key) : urlParams.get(key));
        }
        return UrlBuilder.build(urlBase, filtered);
    }

    /**
     * The activity must be a BaseWebActivity, or the cast throws ClassCastException when the
     * runnable runs on the UI thread.
     */
    public final void openSelf(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseWebActivity) activity).mWebView.loadUrl(url);
            }
        });
    }

    public final void openInBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        this.activity.startActivity(Intent.createChooser(intent, ResUtils.getString2(this.activity, "please_choose_browse_mu")));
    }
}
