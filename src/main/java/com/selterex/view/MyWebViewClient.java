package com.selterex.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView 客户端：页面内的链接继续在当前 WebView 中打开
 */
public class MyWebViewClient extends WebViewClient {

    public MyWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
