/*
 * Shows one of two bundled HTML pages, about or service, in a WebView below a title bar with a
 * back button. The page and title are chosen by the "from" string extra of the starting intent,
 * and both pages use the same WebView settings.
 */
package com.selterex.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selterex.R;
import com.selterex.widget.CustomTitle;

/**
 * 服务条款和关于我们的页面，并且这两个webview内容显示只要加载进来不同的url即可
 */
public class ServiceAndAboutActivity extends BaseActivity {
    private CustomTitle ct_title;
    private WebView _webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_and_about);

        //绑定控件
        ct_title = (CustomTitle) findViewById(R.id.ct_title);
        _webView = (WebView) findViewById(R.id.wv_webview);
        //设置webview的属性
        WebSettings wv_setting = _webView.getSettings();
        // JavaScript, wide viewport, single-column layout, file access and zoom are set before any
        // URL loads, so they already apply to the first page.
        wv_setting.setJavaScriptEnabled(true);
        wv_setting.setJavaScriptCanOpenWindowsAutomatically(true);
        wv_setting.setUseWideViewPort(true);
        wv_setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wv_setting.setAllowFileAccess(true);
        wv_setting.setSupportZoom(true);
        wv_setting.setBuiltInZoomControls(true);

        // 启用database
        wv_setting.setDatabaseEnabled(true);
        // Database and DOM storage let the page's scripts keep data locally.
        wv_setting.setDomStorageEnabled(true);

        //判断需要加载的url是哪一个页面，并根据情况加载这个页面
        String what = getIntent().getStringExtra("from");
        if (what.equals("about")) {
            ct_title.setTitleValue("关于我们");
            _webView.loadUrl("file:///android_asset/about.html");
        } else if (what.equals("service")) {
            ct_title.setTitleValue("康之旅服务协议");
            _webView.loadUrl("file:///android_asset/service.html");
        }

        //显示标题栏返回键并设置点击事件
        ct_title.getLeftBtn().setVisibility(View.VISIBLE);
        ct_title.setLeftButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

}
