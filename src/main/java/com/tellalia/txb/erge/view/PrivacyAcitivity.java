package com.tellalia.txb.erge.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tellalia.txb.erge.view.activity.BaseActivity;
import com.zendevio.erge.R;

import app.config.ApiConfig;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows one of the app's web pages: the page named by the extra "user_agreement" or "url", with
 * the extra "title" as its title, or else the privacy policy.
 */
@ContentView(R.layout.layout_activity_privacy)
public class PrivacyAcitivity extends BaseActivity {

    @ViewInject(R.id.id_text_title)
    private TextView titleText;
    @ViewInject(R.id.id_webview)
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void init() {
        String url = getIntent().getStringExtra("user_agreement");
        if (url == null) {
            url = getIntent().getStringExtra("url");
        }
        if (getIntent().hasExtra("title")) {
            titleText.setText(getIntent().getStringExtra("title"));
        }
        webView.loadUrl(url != null ? url : ApiConfig.BASE_URL + "h5/privacy.html");
    }

    @Event(R.id.id_back)
    private void onBack(View view) {
        finish();
    }
}
