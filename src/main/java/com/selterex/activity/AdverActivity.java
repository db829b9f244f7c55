/*
 * Shows a web page whose url and title come from the launching intent's "url" and "name" extras,
 * in a WebView set up with JavaScript, DOM storage, a private database path and cache-first
 * loading. Links the client does not keep in the view, and every download, are handed to the
 * system as ACTION_VIEW intents. The page calls into the app through the object registered as
 * exchangeGoodsJs: it can ask for user or train info, sent back by calling setUserInfo or
 * setTrainInfo in the page, or pass an order to open payment or order details. Back steps through
 * web history before closing.
 */
package com.selterex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.selterex.R;
import com.selterex.constant.Config;
import com.selterex.utils.SharedPHelper;
import com.selterex.view.MyWebChromeClient;
import com.selterex.view.MyWebViewClient;
import com.selterex.widget.CustomTitle;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 广告网页界面
 */
public class AdverActivity extends BaseActivity implements View.OnClickListener
{
	private CustomTitle ct_adver_title;
	private WebView wv_adver_content;// 显示网页

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adver);
		initView();
		init();
	}

	private void initView()
	{
		wv_adver_content = (WebView) findViewById(R.id.wv_adver_content);// 显示网页
		ct_adver_title = (CustomTitle) findViewById(R.id.ct_adver_title);
		ct_adver_title.showLeftButton();
		// No page is loaded yet at this point; init later replaces this title with the "name"
		// extra.
		ct_adver_title.setTitleValue(wv_adver_content.getTitle());
		ct_adver_title.setLeftButtonClick(new View.OnClickListener()
			{	
				public void onClick(View v)
				{
					finish();
				}
			});
			
		WebSettings wv_setting = wv_adver_content.getSettings();
		String ua = wv_setting.getUserAgentString();
		// Appends a fixed marker to the default user agent, so every request from this view
		// carries it.
		wv_setting.setUserAgentString(ua+"kangzhilv");
		// 支持js
		wv_setting.setJavaScriptEnabled(true);
		wv_setting.setJavaScriptCanOpenWindowsAutomatically(true);
		wv_setting.setUseWideViewPort(true);
		// 缩放至屏幕的大小
		wv_setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv_setting.setAllowFileAccess(true);
		// 支持缩放，
		wv_setting.setSupportZoom(true);
		wv_setting.setBuiltInZoomControls(false);
		wv_setting.setDatabaseEnabled(true);
		wv_setting.setDomStorageEnabled(true);
		// 设置数据库缓存路径
		String dbpath = this.getDir("databases", Context.MODE_PRIVATE).getPath();
		wv_setting.setDatabasePath(dbpath);
		// A cached copy is used whenever one exists, even if expired; the network is used only
		// when nothing is cached.
		wv_setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wv_adver_content.setWebViewClient(new MyWebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Only pages of the advert's own site stay in this view, which holds the app's bridge;
				// any other link opens outside, like the non-web links below.
				if ((url.startsWith("http:") || url.startsWith("https:"))
						&& TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getStringExtra("url")).getHost()))
				{
					view.loadUrl(url);
				} else
				{
					try
					{
						// Links such as tel: or another site go to whichever app handles them; if
						// none does, startActivity throws and the exception is only logged.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (Exception e)
					{
						Log.e("webview-exception", "打开游戏异常");
						e.printStackTrace();
					}
				}
				// Returning true means the WebView does not load the url itself; the branches
				// above have already handled it.
				return true;
			}});
		wv_adver_content.setWebChromeClient(new MyWebChromeClient());
		wv_adver_content.setDownloadListener(new MyWebViewDownLoadListener());
		// Only methods marked @JavascriptInterface on AndroidForJs can be called from the page
		// through this name.
		wv_adver_content.addJavascriptInterface(new AndroidForJs(), "exchangeGoodsJs");
	}

	/** init */
	private void init()
	{
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String url = intent.getStringExtra("url");
		wv_adver_content.loadUrl(url);
		ct_adver_title.setTitleValue(name);
	}


	/***
	 * 点击事件
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			
			default:
				break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first walks the page history; only when there is none does it close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_adver_content.canGoBack())
		{
			wv_adver_content.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Bridge methods are called from the page on a background thread, so any that touch the
	 * WebView post their work to it.
	 */
	class AndroidForJs
	{
		@JavascriptInterface
		public void getUserInfo()
		{
			wv_adver_content.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Without a logged-in user the login screen opens instead, and the
							// page gets no setUserInfo call.
							if(Config.user == null || TextUtils.isEmpty(Config.user.getUserId()))
							{
								Intent _intent = new Intent(AdverActivity.this,LoginActivity.class);
								startActivity(_intent);
							}
							else
							{
								JSONObject _object = new JSONObject();
								try
								{
									_object.put("userid",Config.user.getUserId());
									_object.put("userPhone",Config.user.getMobile());
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
								Toast.makeText(AdverActivity.this,_object.toString(),Toast.LENGTH_SHORT).show();
								// The JSON text is passed straight in as an object literal, e.g.
								// setUserInfo({"userid":"…","userPhone":"…"}).
								wv_adver_content.loadUrl("javascript:setUserInfo("+_object.toString()+")");
							}
						}
					});
		}

		@JavascriptInterface
		public void getTrainInfo()
		{
			// Both values are read on the bridge thread and captured as finals for the posted
			// runnable.
			final String trainNum = SharedPHelper.getValue(AdverActivity.this,
					"userinfo_cxcc");
			final String trainTime = SharedPHelper.getValue(AdverActivity.this,
					"userinfo_cxfcsj");
			wv_adver_content.post(new Runnable()
					{

						@Override
						public void run()
						{
							JSONObject _object = new JSONObject();
							try
							{
								_object.put("trainNum", trainNum);
								_object.put("trainTime", trainTime);
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
							wv_adver_content.loadUrl("javascript:setTrainInfo(" + _object.toString() + " )");
						}
					});

		}
		
		//从网页跳转：价格大于0进入支付界面，否则进入订单详情
		@JavascriptInterface
		public void exchangeForH5(String detail,String app_price,String orderSn,String source)
		{
			Intent intent = new Intent();
			// The price is parsed as a double: "0" or "0.00" opens the order details with only
			// orderSn, while "12.5" opens payment with all four values. Either way this page then
			// closes.
			if (Double.parseDouble(app_price) > 0) {
				intent.putExtra("orderSn",orderSn);
				intent.putExtra("totalPrice",app_price);
				intent.putExtra("detail",detail);
				intent.putExtra("source", source);
				intent.setClass(AdverActivity.this,PayListActivity.class);
			} else {
				intent.putExtra("orderSn",orderSn);
				intent.setClass(AdverActivity.this,MealSuccDetailsActivity.class);
			}
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Downloads are not done in the app; the url is handed to the system to open.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener
	{

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
		{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The view is hidden and then destroyed after the activity's own teardown.
		wv_adver_content.setVisibility(View.GONE);
		wv_adver_content.destroy();
	}
}
