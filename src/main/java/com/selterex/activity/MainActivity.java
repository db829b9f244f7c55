/*
 * Hosts three bottom tabs (home, discover and account), swapping a new fragment into
 * ll_fragment_container on each change. It tracks the visible tab in tabId (1, 3 or 5) and in
 * _currentFragment. Tab clicks, EventBus events and key presses all read that state: a BusEventMsg
 * with id 2 returns to home, and id 6 inflates a three-step guide mask. MyHandler receives
 * HomePresenter results. An advert list starts AsyncImageTask, which saves the first advert's
 * image under the MD5 of its URL and stores that advert's details with SharedPHelper. A
 * crash-upload result empties crash.txt.
 */
package com.selterex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selterex.R;
import com.selterex.bean.AdverBean;
import com.selterex.data.BusEventMsg;
import com.selterex.fragment.AccountFragment;
import com.selterex.fragment.DiscoverFragment;
import com.selterex.fragment.HomeFragment;
import com.selterex.presenter.HomePresenter;
import com.selterex.utils.FileUtil;
import com.selterex.utils.MD5Util;
import com.selterex.utils.SharedPHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MainActivity extends BaseActivity
{
	// 用于判断快速点击
	private static long lastClickTime;
	public static final String TAG = MainActivity.class.getSimpleName();

	public static final String AUTO_LOGIN_STATE_ACTION = "com.openim.autoLoginStateActionn";

	private FragmentTransaction _transaction;
	private FragmentManager _fragmentManager;
	private HomePresenter _homePresenter;
	private Button btn_tab_home;
	private Button btn_tab_discover;
	private Button btn_tab_account;
	private ProgressDialog _progressDialog;
	private MyHandler _handler;
	private AccountFragment _accountFragment;
	private Fragment _currentFragment;
	/**
	 * 1 is home, 3 is discover and 5 is account; it is 0 until init sets it to 1.
	 */
	private int tabId;
	private AsyncImageTask _asyncImageTask;
	private String img_url;
	private String ad_name;
	private String showtime;
	private String redirect_type;
	private String redirect_param;
	private LinearLayout ll_mask;
	private ViewStub vs_mask;
	/**
	 * Counts taps on the guide mask: at 0 the next tap shows the second image, at 1 the third, and
	 * after that the mask is hidden.
	 */
	private int maskNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		init();
	}

	/**
	 * initView 初始化UI
	 * 
	 */
	private void initView()
	{
		btn_tab_home = (Button) findViewById(R.id.btn_tab_home);
		btn_tab_discover = (Button) findViewById(R.id.btn_tab_discover);
		btn_tab_account = (Button) findViewById(R.id.btn_tab_account);
		// Runs before init commits the home fragment, so the home tab is already highlighted.
		setTabSelected(btn_tab_home);

	}

	/**
	 * 
	 * init 初始化数据
	 * 
	 */
	private void init()
	{
		_fragmentManager = getSupportFragmentManager();
		// Built but not shown: nothing here calls the presenter, so nothing would dismiss it.
		_progressDialog = new ProgressDialog(this);
		_handler = new MyHandler();
		_homePresenter = new HomePresenter(this, _fragmentManager,
				_progressDialog);
		_homePresenter.setHandler(_handler);
		// 显示首页内容
		_transaction = getSupportFragmentManager().beginTransaction();
		_transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		_currentFragment = new HomeFragment();
		_transaction
				.replace(R.id.ll_fragment_container, _currentFragment, "home");
		tabId = 1;
		// commitAllowingStateLoss lets the swap happen even after the state is saved, though the
		// change can be lost if the activity is later restored.
		_transaction.commitAllowingStateLoss();

	}

	public void onTabClicked(View view)
	{
		// A click within one second of the last accepted one is dropped before any transaction is
		// begun.
		if (isTooFast())
		{
			return;
		}
		_transaction = getSupportFragmentManager().beginTransaction();
		_transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		// Clicking the tab already shown adds nothing to the transaction, so the commit below is
		// empty and only the highlight is set again.
		switch (view.getId())
		{
			case R.id.btn_tab_home :
				// 切换至首页
				if (tabId != 1)
				{
					_currentFragment = new HomeFragment();
					_transaction.replace(R.id.ll_fragment_container, _currentFragment,
							"home");
					tabId = 1;
				}
				break;
			case R.id.btn_tab_discover :
				// 切换至发现
				if (tabId != 3)
				{
					_currentFragment = new DiscoverFragment();
					_transaction.replace(R.id.ll_fragment_container, _currentFragment,
							"discover");
					tabId = 3;
				}
				break;
			case R.id.btn_tab_account :
				// 切换至账户
				if (tabId != 5)
				{
					// Also kept in _accountFragment because onActivityResult forwards picture
					// results to it.
					_accountFragment = new AccountFragment();
					_transaction.replace(R.id.ll_fragment_container,
							_accountFragment, "account");
					_currentFragment = _accountFragment;
					tabId = 5;
				}
				break;
		}
		setTabSelected((Button) view);
		_transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// _accountFragment is never cleared on a tab switch, so results still reach the last
		// account fragment created.
		if (_accountFragment == null)
		{
			Toast.makeText(MainActivity.this, "头像切图_accountFragment为null",
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			_accountFragment.changHeaderPic(requestCode, resultCode, data);
		}
	}

	/**
	 * on Fragment 中主动触发主界面
	 * 
	 */
	@Override
	public void onEventMainThread(BusEventMsg mBusEventMsg)
	{
		switch (mBusEventMsg.getId())
		{
			case 2 :
				// 主界面切换首页
				_transaction = getSupportFragmentManager().beginTransaction();
				_transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
				if (tabId != 1)
				{
					_currentFragment = new HomeFragment();
					_transaction.replace(R.id.ll_fragment_container, _currentFragment,
							"home");
					tabId = 1;
				}
				// Home is highlighted even when it was already showing.
				setTabSelected(btn_tab_home);
				_transaction.commitAllowingStateLoss();
				break;
			case 6 :
				// 显示引导遮罩
				ShowMask();
				break;
		}
	}

	/**
	 * 
	 * setTabSelected 设置选中的底部标签
	 * 
	 * @param _button
	 */
	private void setTabSelected(Button _button)
	{
		btn_tab_home.setSelected(false);
		btn_tab_discover.setSelected(false);
		btn_tab_account.setSelected(false);
		_button.setSelected(true);
	}

	/**
	 * 
	 * isTooFast 判断是否快速点击
	 * 
	 * @return
	 */
	private boolean isTooFast()
	{
		boolean tooFast = false;
		long nowTime = System.currentTimeMillis();
		long limitTime = nowTime - lastClickTime;
		// Only gaps strictly between 0 and 1000 ms count as too fast. For example, clicks at t and
		// t+400 drop the second, while t+1000 is accepted and becomes the new reference. A time
		// equal to or earlier than the last one is also accepted.
		if (0 < limitTime && limitTime < 1000)
		{
			tooFast = true;
		}
		else
		{
			lastClickTime = nowTime;
		}
		return tooFast;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While discover is showing, every key goes to DiscoverFragment's static onKeyDown and
		// false is returned, so the activity's own onKeyDown never runs for it.
		if (_currentFragment instanceof DiscoverFragment)
		{
			DiscoverFragment.onKeyDown(keyCode, event);
			return false;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * 
	 * AsyncImageTask 异步下载并保存广告图片
	 * 
	 * 
	 */
	private final class AsyncImageTask extends AsyncTask<String, Integer, String>
	{
		public AsyncImageTask()
		{

		}

		@Override
		protected String doInBackground(String... data)
		{
			String result = null;
			try
			{
				// The file is named by the MD5 of the URL, so the same advert URL always
				// overwrites the same file in getFilesDir().
				final String imgName = MD5Util.md5(img_url);
				File imgFile = new File(getFilesDir() + "", imgName);
				final URL url = new URL(img_url);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// Only a 200 response writes the file and the five preference values; any other
				// code leaves both untouched.
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK)
				{
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(imgFile);
					byte[] buffer = new byte[1024];
					int len = -1;
					while ((len = is.read(buffer)) != -1)
					{
						fos.write(buffer, 0, len);
					}
					is.close();
					fos.close();
					// The preferences are written only after both streams are closed; an exception
					// during the copy skips them.
					SharedPHelper.putValue(MainActivity.this, "ad_name",
							ad_name);
					SharedPHelper.putValue(MainActivity.this, "img_url", img_url);
					SharedPHelper.putValue(MainActivity.this, "showtime",
							showtime);
					SharedPHelper.putValue(MainActivity.this, "redirect_type",
							redirect_type);
					SharedPHelper.putValue(MainActivity.this, "redirect_param",
							redirect_param);
				}
				result = "广告图片保存成功";
			}
			catch (Exception e)
			{
				e.printStackTrace();
				result = "广告图片保存失败";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
		}
	}

	class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case HomePresenter.FLAG_ADVER :
					// 广告获取返回处理
					@SuppressWarnings("unchecked")
					List<AdverBean> mAdverList = (List<AdverBean>) msg.obj;
					// Only the first advert is used, and an empty list does nothing. The fields
					// are set on the activity before the task runs because doInBackground reads
					// them, not its parameters.
					if (mAdverList.size() > 0)
					{
						AdverBean _adverBean = mAdverList.get(0);
						ad_name = _adverBean.getaName();
						img_url = _adverBean.getTopImage();
						// The display time is fixed at "3" and is not taken from the advert.
						showtime = "3";
						redirect_type = _adverBean.getOpenType();
						redirect_param = _adverBean.getaUrl();
						AsyncImageTask _async = new AsyncImageTask();
						_async.execute();
					}
					break;
				case HomePresenter.FLAG_UPLOAD_CRASH_INFO :
					// 清空崩溃记录
					FileUtil.writeFileData(MainActivity.this, "crash.txt", "");
					break;
				default :

					break;
			}
		}

	}

	private void ShowMask()
	{
		// Finds and inflates the stub. Once it is inflated, setting the stub's visibility applies
		// to the inflated layout, which is how the third tap hides the mask.
		vs_mask = (ViewStub) findViewById(R.id.vs_mask);
		ll_mask = (LinearLayout) vs_mask.inflate();
		ll_mask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (maskNum == 0)
				{
					ll_mask.setBackgroundResource(R.mipmap.main_mask_02);
					maskNum++;
				}
				else if (maskNum == 1)
				{
					ll_mask.setBackgroundResource(R.mipmap.main_mask_03);
					maskNum++;
				}
				else
				{
					vs_mask.setVisibility(View.GONE);
				}
			}
		});
	}

}
