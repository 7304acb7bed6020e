/*
 * Hosts a full-screen WebView with JavaScript on and loads the url extra after passing it through
 * SignedHttpClient.target. If that rewrite throws, the error is logged and the original url loads.
 * With no extra, nothing loads.
 */
package com.bridevan.score.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridevan.score.common.YSBaseActivity;

import app.link.SignedHttpClient;
import util.Logger;

/**
 * Shows the page of extra "url" under the title bar, on the api-base server when one is set.
 */
public class YSWebviewActivity extends YSBaseActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            try {
                // The api-base setting sends the app's pages to that server, as its requests go.
                url = SignedHttpClient.target(url);
            } catch (Exception e) {
                Logger.log(e);
            }
            webView.loadUrl(url);
        }
    }
}
