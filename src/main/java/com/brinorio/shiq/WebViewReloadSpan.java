/*
 * Clickable text span, drawn red and underlined, that reloads its WebView when tapped.
 */
package com.brinorio.shiq;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;

class WebViewReloadSpan extends ClickableSpan {
    private WebView webView;

    public WebViewReloadSpan(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        ds.setColor(Color.RED);
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
        // Stopping first cancels any load still in progress, so the reload starts clean.
        webView.stopLoading();
        webView.reload();
    }
}
