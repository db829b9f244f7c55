/*
 * Collects feedback text and an optional phone or QQ contact and uploads them through
 * UserSuggestPresenter, along with the user id, phone model and operating system. A blank contact
 * field sends the stored phone number instead. The confirm button is made clickable only while the
 * feedback text has non-space characters, and the handler shows a success toast and closes the
 * page when the presenter posts FLAG_USER_SUGGEST.
 */
package com.selterex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selterex.R;
import com.selterex.presenter.UserSuggestPresenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.utils.SystemUtil;
import com.selterex.widget.CustomTitle;

public class UserSuggestActivity extends BaseActivity implements View.OnClickListener {

	private CustomTitle ct_title;
	private EditText et_content;
	private EditText et_phone_or_qq;
	private Button btn_confirm;
	private UserSuggestPresenter userSuggestPresenter;
	private FragmentManager _fragmentManager;
	/**
	 * Holds the contact sent with the last submission, either typed or taken from the
	 * "userinfo_phone" preference.
	 */
	private String mobilePhone = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_suggest);
		
		initView();
		initListener();
		// initData passes _handle, which is set when the object is created, so it already exists
		// here.
		initData();
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		ct_title = (CustomTitle) findViewById(R.id.ct_title);
		ct_title.showLeftButton();
		ct_title.setTitleValue("用户反馈");
		et_content = (EditText) findViewById(R.id.et_content);
		et_phone_or_qq = (EditText) findViewById(R.id.et_phone_or_qq);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
	}
	
	/**
	 * 初始化事件
	 */
	private void initListener() {
		ct_title.setLeftButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_confirm.setOnClickListener(this);
	}

	private void initData() {
		_fragmentManager = this.getSupportFragmentManager();
		_progressDialog = ProgressDialogUtils.createLineLoadingDialog(this, "");
		userSuggestPresenter = new UserSuggestPresenter(this,
				_fragmentManager,_progressDialog);
		userSuggestPresenter.setHandler(_handle);
		
		et_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only trimmed text counts: "   " keeps the button unclickable, and any visible
				// character enables it.
				int num = et_content.getText().toString().trim().length();
				if (num == 0){
					btn_confirm.setClickable(false);
					btn_confirm.setBackgroundResource(R.drawable.btn_unclickable_shape);
				}else{
					btn_confirm.setClickable(true);
					btn_confirm.setBackgroundResource(R.drawable.btn_clickable_shape);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm://提交
			// The emptiness check is repeated here, so whitespace-only feedback is never uploaded.
			if (!et_content.getText().toString().trim().equals("")){
				if("".equals(et_phone_or_qq.getText().toString().trim())){
					mobilePhone = SharedPHelper.getValue(this, "userinfo_phone");
				}else{
					mobilePhone = et_phone_or_qq.getText().toString().trim();
				}
				_progressDialog.show();
				// Parameters go as name/value pairs with category 0; the content is sent untrimmed
				// while the contact is trimmed.
				userSuggestPresenter.uploadFeedBack("category", 0, "phoneNumber", mobilePhone, "userId", 
						SharedPHelper.getValue(this, "userinfo_userid"), 
						"content", et_content.getText().toString(),
						"phoneModel", SystemUtil.getInstance(this).getMobileModle(),
						"operatingSystem",SystemUtil.getInstance(this).getMobileOperatingSystem());
			}
			break;
		}
	}
	
	Handler _handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only a success message is handled; any other code is ignored and leaves the page
			// open.
			case UserSuggestPresenter.FLAG_USER_SUGGEST:
				Toast.makeText(UserSuggestActivity.this, "您的意见提交成功！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		}
	};
}
