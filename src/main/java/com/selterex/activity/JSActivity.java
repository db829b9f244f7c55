/*
 * Hosts a local HTML page from the assets folder in a WebView with JavaScript, DOM storage and a
 * web database enabled, and exposes an AndroidJs object to it. When the page calls getUserInfo,
 * the current user's id and phone number are sent back into the page through its getAppJson
 * function.
 */
package com.selterex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.selterex.R;
import com.selterex.constant.Config;
import com.selterex.view.MyWebChromeClient;

import org.json.JSONException;
import org.json.JSONObject;

public class JSActivity extends BaseActivity {

    private WebView wv_js;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_js);

        wv_js = (WebView) findViewById(R.id.wv_js);

        WebSettings wv_setting = wv_js.getSettings();

        wv_setting.setJavaScriptEnabled(true);//启用js
        wv_setting.setJavaScriptCanOpenWindowsAutomatically(true);
        wv_setting.setUseWideViewPort(true);
        wv_setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wv_setting.setAllowFileAccess(true);
        wv_setting.setSupportZoom(true);

        wv_setting.setBuiltInZoomControls(true);//设置内置的缩放控件，若该值为false，则该wv不可缩放
        wv_setting.setDatabaseEnabled(true);
        wv_setting.setDomStorageEnabled(true);
        // The web database is kept under a private directory of this app.
        String databasePath = this.getDir("databases", Context.MODE_PRIVATE).getPath();
        wv_setting.setDatabasePath(databasePath);
        // Cached resources are used whenever present, even if expired, and the network is used
        // only otherwise.
        wv_setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        wv_js.loadUrl("file:///android_asset/index.html");//加载assets文件夹下的html
        wv_js.addJavascriptInterface(new AndroidForJs(), "AndroidJs");
        wv_js.setWebChromeClient(new MyWebChromeClient());

    }


    class AndroidForJs{
        @JavascriptInterface
        public void getUserInfo(){
            // Bridge calls arrive on a WebView background thread, so the work is posted to the
            // view's UI thread, where loadUrl and Toast must run.
            wv_js.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject _object = new JSONObject();
                    try {
                        _object.put("userId",Config.user.getUserId());
                        _object.put("phoneNo",Config.user.getMobile());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Toast.makeText(JSActivity.this, _object.toString(), Toast.LENGTH_SHORT).show();

                    // The JSON text is inserted as an object literal argument, for example
                    // getAppJson({"userId":"u1","phoneNo":"p1"}); a key whose put fails is left
                    // out.
                    wv_js.loadUrl("javascript:getAppJson("+_object.toString()+")");
                }
            });
        }
    }

}
