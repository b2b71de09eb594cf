package com.tellalia.txb.erge.view;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import app.config.ApiConfig;

/** The customer service page in a dialog, full size or at the given size in pixels. */
public class GuestServiceDialog extends Dialog {
    private WebView webView;

    public GuestServiceDialog(Context context) {
        super(context);
        webView = new WebView(context);
        webView.loadUrl(ApiConfig.BASE_URL + "h5/service.html");
        setContentView(webView);
    }

    public GuestServiceDialog(Context context, int width, int height) {
        this(context);
        getWindow().setLayout(width, height);
    }

    /** Frees the page; call when the screen that opened it goes away. */
    public void releaseWebView() {
        dismiss();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
