/*
 * Shows a bundled local HTML page in a WebView and handles the back key for it. Because the host
 * forwards key presses to a static method, the view and its activity are kept in static fields:
 * onCreateView sets them and onDestroyView clears them. onKeyDown therefore works only between
 * those two calls; outside them it still consumes the back key but does nothing.
 */
package com.selterex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selterex.R;
import com.selterex.widget.CustomTitle;
import com.umeng.analytics.MobclickAgent;

/**
 * 发现：本地网页；返回键先在网页历史中后退，没有历史时关闭主界面
 */
public class DiscoverFragment extends Fragment {

    /**
     * MainActivity 以静态方法转交按键，所以网页和宿主界面保存在静态字段中
     */
    private static WebView wv_discover;
    /**
     * Static, so it outlives the fragment instance; cleared in onDestroyView.
     */
    private static Activity _activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        CustomTitle ct_discover_title = (CustomTitle) view.findViewById(R.id.ct_discover_title);
        ct_discover_title.setTitleValue("发现");
        ct_discover_title.getLeftBtn().setVisibility(View.INVISIBLE);
        wv_discover = (WebView) view.findViewById(R.id.wv_discover);
        // Setting a WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        wv_discover.setWebViewClient(new WebViewClient());
        wv_discover.loadUrl("file:///android_asset/discover.html");
        // Stored after the WebView so onKeyDown has both once the view exists.
        _activity = getActivity();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing start and end pair up across onResume and onPause under the same name.
        MobclickAgent.onPageStart("DiscoverFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiscoverFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the static references so the destroyed view and its activity are not held after
        // this point.
        wv_discover = null;
        _activity = null;
    }

    /**
     * Returns true for every back key, whether it went back in history, finished the activity or
     * found nothing set; all other keys return false so the caller handles them.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (wv_discover != null && wv_discover.canGoBack()) {
            wv_discover.goBack();
        } else if (_activity != null) {
            _activity.finish();
        }
        return true;
    }
}
