/*
 * Provides a WebView's file picker. The page's callback is stored on the hosting activity, which
 * must be a UserCenter, and the chooser intent is launched for a result with the configured
 * request code. After a successful launch, the stored callback is left for the activity to answer.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alex.haier.activity.UserCenter;

public class FileChooserClient extends WebChromeClient {

	public Activity activity = null;
	public int requestCode = 0;

	public FileChooserClient(Activity ac, int resultCode, int requestCode) {
		super();
		this.activity = ac;
		this.requestCode = requestCode;
	}

	@Override
	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback,
			WebChromeClient.FileChooserParams fileChooserParams) {
		// A callback still pending from an earlier request is answered with null before the new
		// one replaces it.
		if(((UserCenter) this.activity).uploadMessage != null) {
			((UserCenter) this.activity).uploadMessage.onReceiveValue(null);
			((UserCenter) this.activity).uploadMessage = null;
		}
		((UserCenter) this.activity).uploadMessage = filePathCallback;
		Intent intent = fileChooserParams.createIntent();
		try {
			this.activity.startActivityForResult(intent, requestCode);
		} catch(ActivityNotFoundException e) {
			((UserCenter) this.activity).uploadMessage = null;
			DialogUtils
					.showToast(
							activity,
							ResUtils.getString2(activity,
									"file_upload_nouse_mu"));
			return false;
		}
		return true;
	}

}
