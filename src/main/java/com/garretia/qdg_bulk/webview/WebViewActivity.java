/*
 * Shows one web page full screen in a WebView created in code, with JavaScript and DOM storage
 * enabled. The page comes from the intent extra "url"; without it the view stays blank. The back
 * key walks back through the page history before it closes the activity, and the view is destroyed
 * with the activity.
 */
package com.garretia.qdg_bulk.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 打开 extra "url" 指定的网页；链接在本页内打开，返回键先后退网页
 */
public class WebViewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With this client set, tapped links load in this view; without a client, they would be
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy to release the WebView's resources while the activity
        // is still being torn down.
        webView.destroy();
        super.onDestroy();
    }
}
