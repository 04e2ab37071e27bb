/*
 * Applies one fixed WebView setup: JavaScript, DOM storage and database on, file access allowed,
 * media playback without a user tap, and the default cache mode.
 */
package com.brinorio.shiq.common;

import android.webkit.WebSettings;

public class WebSettingsHelper {
    public static void setting(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
