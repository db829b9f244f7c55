/*
 * Shows a splash advertisement configured through SharedPHelper values, then hands off to
 * MainActivity. initView schedules message 0 on handler after showtime seconds, and its arrival
 * opens MainActivity and finishes. init loads the ad picture from a local file, or leaves at once
 * when no img_url is set. setListener wires the picture to an in-page web view and the skip and
 * title buttons to the same exit. Every early exit removes message 0 first, so the timeout cannot
 * open MainActivity a second time.
 */
package com.selterex.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selterex.R;
import com.selterex.utils.MD5Util;
import com.selterex.utils.SharedPHelper;
import com.selterex.widget.CustomTitle;

import java.io.File;

public class ADActivity extends BaseActivity {
    private ImageView iv_ad_show;
    private Button btn_ad_skip;
    private RelativeLayout rl_ad_h5;
    private WebView wv_ad_h5;
    private CustomTitle _customTitle;
    private int skipCounter = 3000;
    private Bitmap bitmap = null;
    private Uri adUri = null;

    /**
     * The delayed message 0 posted in initView lands here and ends the ad; msg.what is not
     * checked.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            openActivity(MainActivity.class, null);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        // initView must run first: it finds the views that init and setListener use, and it starts
        // the timeout that init may cancel.
        initView();
        init();
        setListener();
    }

    private void initView() {
        iv_ad_show = (ImageView) findViewById(R.id.iv_ad_show);
        btn_ad_skip = (Button) findViewById(R.id.btn_ad_skip);
        rl_ad_h5 = (RelativeLayout) findViewById(R.id.rl_ad_h5);
        wv_ad_h5 = (WebView) findViewById(R.id.wv_ad_h5);
        _customTitle = (CustomTitle) findViewById(R.id.custom_title);
        _customTitle.setBackgroundColor(getResources().getColor(R.color.white));
        _customTitle.setTitleValue(SharedPHelper.getValue(this, "ad_name"));
        _customTitle.showLeftButton();

        // showtime must hold an integer string of seconds, e.g. "5" gives 5000 ms; the countdown
        // starts here, before the picture is loaded.
        skipCounter = Integer.parseInt(SharedPHelper.getValue(this, "showtime")) * 1000;   //广告展示时间
        handler.sendEmptyMessageDelayed(0, skipCounter);
    }

    private void init(){
        String adPicUrl = SharedPHelper.getValue(this, "img_url");
        if (!TextUtils.isEmpty(adPicUrl)) {
            // The picture is looked up in the app's private files directory under the md5 of its
            // URL, so a different img_url maps to a different file.
            String adImageName = MD5Util.md5(adPicUrl);
            File file = new File(getFilesDir() + "", adImageName);
            if (file.exists()) {
                adUri = Uri.fromFile(file);
            }
            // If the file is missing, adUri stays null; any load failure is printed, the image
            // stays empty and the timeout still ends the ad.
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), adUri);
                iv_ad_show.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // With no ad configured, the pending timeout is cancelled before leaving, so the
            // handler cannot open MainActivity again.
            handler.removeMessages(0);
            openActivity(MainActivity.class, null);
            finish();
        }
    }

    private void setListener(){
        iv_ad_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only redirect_type "1" reacts to a tap: the timeout stops so the user can stay
                // on the page, and redirect_param is loaded with JavaScript enabled.
                if ("1".equals(SharedPHelper.getValue(ADActivity.this, "redirect_type"))) {
                    handler.removeMessages(0);
                    rl_ad_h5.setVisibility(View.VISIBLE);
                    wv_ad_h5.getSettings().setJavaScriptEnabled(true);
                    setChromeClient(wv_ad_h5);
                    wv_ad_h5.loadUrl(SharedPHelper.getValue(ADActivity.this, "redirect_param"));
                }
            }
        });
        btn_ad_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeMessages(0);
                openActivity(MainActivity.class, null);
                finish();
            }
        });
        _customTitle.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeMessages(0);
                openActivity(MainActivity.class, null);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the ad page's history first; any other key, or Back with no history,
        // goes to MainActivity before default key handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_ad_h5.canGoBack()) {
            wv_ad_h5.goBack();

            return true;
        }else{
            handler.removeMessages(0);
            openActivity(MainActivity.class, null);
            finish();

            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed before its timeout (e.g. rotated) leaves it to the new one.
        handler.removeMessages(0);
        super.onDestroy();
    }

    private void setChromeClient(WebView _webView) {
        _webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, final JsResult result) {
                // Alerts fall through to WebChromeClient's default handling.
                return super.onJsAlert(view, url, message, result);
            }
        });
    }
}
