/*
 * A ticket-scanning entry screen: a bundled HTML page is shown in a WebView, and once it has fully
 * loaded a text view appears that starts the camera scan. Event-bus messages can also start a scan
 * (id 5) or close the screen (id 4). A scan result with request code RESULT_GET_OK becomes a
 * TicketInfo; if all six of its fields are empty the user is offered a rescan, otherwise
 * TicketInfoActivity opens with the ticket.
 */
package com.selterex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.bean.TicketInfo;
import com.selterex.data.BusEventMsg;
import com.selterex.utils.TicketUtil;
import com.selterex.view.WithButtonDialog;
import com.ui.card.TRCardScan;

/**
 * 扫描车票页面
 */
public class SweepTicketHtmlAcitivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used both to start the scan and to match its result in onActivityResult, so the two stay in
     * step as long as they read the same value.
     */
    public static int RESULT_GET_OK=1;
    private WebView wv_html;
    private TextView tv_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweep_ticket_html);

        initView();
        initData();
        initListener();
    }

    /**
     * 绑定控件
     */
    private void initView() {
        wv_html = (WebView) findViewById(R.id.wv_html);
        tv_text = (TextView) findViewById(R.id.tv_text);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The page comes from the app's bundled assets under star.
        setSetting(wv_html, "file:///android_asset/star/star.html");
    }

    /**
     * 为控件添加监听
     */
    private void initListener() {
        tv_text.setOnClickListener(this);
    }

    /**
     * 设配webview显示
     * @param _webView
     * @param url
     */
    private void setSetting(WebView _webView, String url) {
        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);                        //支持viewport
        webSettings.setLoadWithOverviewMode(true);                   //缩放至屏幕的大小
        // 优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 设置自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setSupportMultipleWindows(true);
        // 支持放大缩小控制
        webSettings.setBuiltInZoomControls(true);

        // 解决屏幕适应
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);

        // 启用地理定位
        webSettings.setGeolocationEnabled(true);

        // 针对地理定位，设置定位数据库路径
        String geoDbPath = this.getApplicationContext().getDir("database", MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(geoDbPath);

        // 启用DOM storage
        webSettings.setDomStorageEnabled(true);


        webSettings.setAllowFileAccess(true);
        _webView.requestFocus();
        _webView.loadUrl(url);
        _webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        _webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // tv_text is shown once loading reaches 100, so the scan text cannot be used
                // before the page has loaded; nothing here hides it again.
                if (newProgress == 100) {
                    tv_text.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handled only when TRCardScan.TakeBitmap holds an image and the request
        // code matches.
        if (TRCardScan.TakeBitmap != null && requestCode ==RESULT_GET_OK) {
            TicketInfo info = TicketUtil.getInstance(this).setTicketInfo(data);
            // A read counts as failed only when all six fields are empty; a single non-empty
            // field, such as the train number alone, is enough to open the ticket page.
            if(info.getTrainNum().equals("")&&info.getPersonName().equals("")&&info.getTime().equals("")&&
                    info.getEndPlace().equals("")&&info.getSeatNum().equals("")&&info.getStartPlace().equals("")){
                showRemindDialog();
            }else {
                Intent _intent = new Intent();
                _intent.setClass(this, TicketInfoActivity.class);
                _intent.putExtra("info", info);
                // Sends the code "1" along with the ticket for TicketInfoActivity to read.
                _intent.putExtra("code", "1");
                startActivity(_intent);
            }
        }
    }

    /**
     * 接收事件总线消息
     * @param mBusEventMsg
     */
    @Override
    public void onEventMainThread(BusEventMsg mBusEventMsg) {
        // BaseActivity handles the message first; after that, id 4 closes this page, id 5 starts a
        // scan and any other id is ignored.
        super.onEventMainThread(mBusEventMsg);
        switch (mBusEventMsg.getId()) {
            case 4:
                //退出当前扫描页面
                finish();
                break;
            case 5:
                //启动车票扫描
                Intent intent = TicketUtil.getInstance(this).startSweepTicket();
                // startSweepTicket can return null, and in that case no scan starts.
                if (intent != null) {
                    startActivityForResult(intent,RESULT_GET_OK);
                }
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user has to choose; confirming starts a new scan with
     * the same request code, which brings control back to onActivityResult.
     */
    private void showRemindDialog() {
        WithButtonDialog withButtonDialog = new WithButtonDialog();
        withButtonDialog.setCancelable(false);
        withButtonDialog.setContentText("无法识别车票信息!是否重扫?");
        withButtonDialog.setOnConfirmClickListener(new WithButtonDialog.OnConfirmClickListener() {
            @Override
            public void onComfirmClicked() {
                Intent intent1 = TicketUtil.getInstance(SweepTicketHtmlAcitivity.this).startSweepTicket();
                if (intent1 != null) {
                    startActivityForResult(intent1, RESULT_GET_OK);
                }
            }
        });
        withButtonDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onClick(View view) {
        // A tap on tv_text starts the same scan as event 5, under the same null check.
        switch (view.getId()){
            case R.id.tv_text:
                //启动车票扫描
                Intent intent = TicketUtil.getInstance(this).startSweepTicket();
                if (intent != null) {
                    startActivityForResult(intent,RESULT_GET_OK);
                }
                break;
        }
    }
}
