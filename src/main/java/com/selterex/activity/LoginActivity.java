/*
 * Runs an SMS-code phone login. The user requests a code, and a 60-second countdown then blocks a
 * second request. The user then submits the phone number and code once the terms box is checked.
 * Click handlers check the input and pass the work to LoginPresenter, which replies through the
 * static MyHandler: message 0 starts the countdown, and message 1 registers push aliases and the
 * analytics sign-in before closing the screen. MyHandler gets the TimeCount and phone number
 * through setters, so set_timeCount in init must run before a message 0 arrives. A TextWatcher on
 * both fields restyles the submit button as text changes.
 */
package com.selterex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selterex.KzlApplication;
import com.selterex.R;
import com.selterex.data.BusEventMsg;
import com.selterex.presenter.LoginPresenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.utils.StringUtils;
import com.selterex.utils.SystemUtil;
import com.selterex.widget.CustomTitle;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * LoginActivity 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener
{

	private FragmentManager mFragmentManager;
	private Dialog mProgressDialog;
	private CustomTitle ct_title;
	private EditText et_login_phone;
	private EditText et_login_code;
	private TextView tv_login_code;
	private Button btn_login_code_time;
	private Button btn_login_submit;
	private LoginPresenter _loginPresenter;
	private TimeCount _timeCount;
	/**
	 * Created when the field is initialised, so it exists before init passes it to the presenter;
	 * it holds this activity only through a weak reference.
	 */
	private final MyHandler _handler = new MyHandler(this);
	private CheckBox chb_login_agree;
	private TextView tv_login_kzlservice;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();

		init();

	}

	/**
	 * initView 初始化View控件
	 * 
	 * 
	 */
	private void initView()
	{
		ct_title = (CustomTitle) this.findViewById(R.id.ct_title);
		et_login_phone = (EditText) this.findViewById(R.id.et_login_phone);
		et_login_code = (EditText) this.findViewById(R.id.et_login_code);
		tv_login_code = (TextView) this.findViewById(R.id.tv_login_code);
		btn_login_code_time = (Button) this
				.findViewById(R.id.btn_login_code_time);
		btn_login_submit = (Button) this.findViewById(R.id.btn_login_submit);
		tv_login_code.setOnClickListener(this);
		btn_login_submit.setOnClickListener(this);

		// One watcher serves both fields and rereads both each time, so it makes no difference
		// which field changed.
		et_login_phone.addTextChangedListener(_textWatcher);
		et_login_code.addTextChangedListener(_textWatcher);

		chb_login_agree = (CheckBox) this.findViewById(R.id.chb_login_agree);
		tv_login_kzlservice = (TextView) this
				.findViewById(R.id.tv_login_kzlservice);
		tv_login_kzlservice.setOnClickListener(this);
		et_login_phone = (EditText) this.findViewById(R.id.et_login_phone);

	}

	/**
	 * init 初始化数据
	 * 
	 * 
	 */
	private void init()
	{
		mFragmentManager = getSupportFragmentManager();
		// The same dialog is shown in onClick before each request and is handed to the presenter.
		mProgressDialog = ProgressDialogUtils.createLineLoadingDialog(this, "");
		// Pre-fills the phone number saved under "userinfo_phone" (LoginPresenter writes it), which
		// lets a returning user only need to enter the SMS code.
		et_login_phone.setText(SharedPHelper.getValue(this,
				"userinfo_phone"));
		_loginPresenter = new LoginPresenter(this, mFragmentManager,
				mProgressDialog);
		_loginPresenter.set_handler(_handler);
		// 60000 ms in total with 1000 ms ticks; onTick shows the whole seconds left.
		_timeCount = new TimeCount(60000, 1000);
		// The handler starts the timer, not this screen, so the countdown begins only after the
		// presenter reports that the code was sent (message 0).
		_handler.set_timeCount(_timeCount);

		ct_title.setTitleValue("登录");
		ct_title.setLeftButtonClick(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_login_code :
				// A code is requested only for a number that passes StringUtils.isMobileNO; the
				// stored user id and smsType "0" are sent with it.
				if (StringUtils.isMobileNO(et_login_phone.getText().toString()))
				{
					mProgressDialog.show();
					_loginPresenter.getSMSCode("userId", SharedPHelper
							.getValue(this,
									"userinfo_userid"),
							"mobile", et_login_phone.getText().toString(),
							"smsType", "0");
				}
				else
				{
					Toast.makeText(this, "请输入正确的手机号!", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.btn_login_submit :
				// checkFillWith is true when either field is empty, so this rejects an empty
				// phone, an empty code or a phone that fails the mobile check, all before the
				// terms checkbox is looked at.
				if (checkFillWith()
						|| !StringUtils.isMobileNO(et_login_phone.getText()
								.toString()))
				{
					Toast.makeText(this, "请输入手机号和验证码!", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (!chb_login_agree.isChecked())
				{
					Toast.makeText(this, "请同意服务条款!", Toast.LENGTH_SHORT).show();
					break;
				}
				mProgressDialog.show();
				_handler.setPhoneNo(et_login_phone.getText().toString());
				// flag is fixed at "1", and visitCount carries the UMENG_CHANNEL meta-data value
				// read through the application context.
				_loginPresenter.login("mobile", et_login_phone.getText()
						.toString(), "smsCode", et_login_code.getText()
								.toString(), "flag", "1", "visitCount",
						SystemUtil.getAppMetaData(KzlApplication._context,
								"UMENG_CHANNEL"));
				break;
			case R.id.tv_login_kzlservice :
				Intent intent = new Intent();
				intent.setClass(this, ServiceAndAboutActivity.class);
				intent.putExtra("from", "service");
				startActivity(intent);
				break;
		}
	}

	/**
	 * 
	 * checkFillWith 检查手机号和验证码是否为空
	 * 
	 * 
	 * @return
	 */
	private boolean checkFillWith()
	{
		// The raw text is checked without trimming, unlike the watcher, so input made only of
		// spaces counts as filled here.
		return TextUtils.isEmpty(et_login_phone.getText().toString())
				|| TextUtils.isEmpty(et_login_code.getText().toString());
	}

	@Override
	protected void onDestroy()
	{
		// A countdown still running when the user has logged in stops with the screen.
		_timeCount.cancel();
		super.onDestroy();
	}

	/**
	 * Inner, not static, so it can reach the activity's views. Each tick disables the code link
	 * and shows the time left; finishing hides the countdown button and makes the link clickable
	 * again.
	 */
	private class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish()
		{// 计时完毕时触发
			btn_login_code_time.setVisibility(View.GONE);
			tv_login_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{// 计时过程显示
			tv_login_code.setClickable(false);
			btn_login_code_time.setVisibility(View.VISIBLE);
			// Integer division drops the fraction; for example, 45500 ms remaining shows "45秒".
			btn_login_code_time.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	private TextWatcher _textWatcher = new TextWatcher()
	{

		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			int phoneLength = et_login_phone.getText().toString().trim()
					.length();
			int passLength = et_login_code.getText().toString().trim()
					.length();

			// The active style needs both trimmed lengths to be non-zero. Only the look changes:
			// the button stays clickable, and onClick does the real validation.
			if (passLength != 0 && phoneLength != 0)
			{
				btn_login_submit
						.setBackgroundResource(R.drawable.btn_common_submit_normal_bg);
				btn_login_submit.setTextColor(Color.WHITE);
			}
			else
			{
				btn_login_submit
						.setBackgroundResource(R.drawable.btn_common_submit_enable_bg);
				btn_login_submit.setTextColor(Color.parseColor("#9b9797"));
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

		public void afterTextChanged(Editable s)
		{

		}
	};

	/**
	 * 
	 * MyHandler 处理handler
	 * 
	 * 
	 */
	private static class MyHandler extends Handler
	{
		private String phoneNo;
		private String come_form;
		private TimeCount _timeCount;
		/**
		 * A static nested class with a weak reference, so messages still queued do not keep a
		 * finished activity alive.
		 */
		private final WeakReference<BaseActivity> activity;

		public MyHandler(BaseActivity _context)
		{
			activity = new WeakReference<BaseActivity>(_context);
		}

		public void set_timeCount(TimeCount _timeCount)
		{
			this._timeCount = _timeCount;
		}

		public void setPhoneNo(String phoneNo)
		{
			this.phoneNo = phoneNo;
		}

		public void setCome_form(String come_form)
		{
			this.come_form = come_form;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// what 0 means the code was sent, 1 means the login succeeded, and 1000 posts a
			// BusEventMsg with id 1 on the default EventBus for other subscribers.
			switch (msg.what)
			{
				case 0 :
					// 获取验证码返回处理
					Toast.makeText(activity.get(), "获取验证码成功",
							Toast.LENGTH_SHORT).show();
					_timeCount.start();
					break;
				case 1 :
					// 登录返回结果
					Toast.makeText(activity.get(), "登陆成功", Toast.LENGTH_SHORT)
							.show();
					// 友盟推送添加当前用户别名
					PushAgent mPushAgent = PushAgent
							.getInstance(activity.get());
					// The user id saved under "userinfo_userid" is used as the push alias, the
					// exclusive alias and the analytics profile id.
					final String userId = SharedPHelper.getValue(
							activity.get(), "userinfo_userid");
					mPushAgent.setAlias(userId,
							"CRHkzl_Client");
					mPushAgent.setExclusiveAlias(SharedPHelper.getValue(
							activity.get(), "userinfo_userid"),
							"CRHkzl_Client");

					// 友盟统计添加给用户归类
					MobclickAgent.onProfileSignIn(userId);
					// Finishing leads to onDestroy, which cancels any countdown still running.
					activity.get().finish();
					break;
				case 1000 :
					BusEventMsg bem = new BusEventMsg();
					bem.setId(1);
					EventBus.getDefault().post(bem);
					break;
				default :
					break;
			}
		}
	}
}
