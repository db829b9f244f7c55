/*
 * Shows two contact rows for business cooperation; tapping either row starts a phone call to the
 * number in that row's TextView, and the title's back button closes the screen.
 */
package com.selterex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.widget.CustomTitle;

/***
 * 商户合作
 */
public class BusinessActivity extends BaseActivity implements android.view.View.OnClickListener
{
	private CustomTitle ct_title;
	private TextView tv_business_phone,tv_personal_phone;
	private RelativeLayout rl_business_tel,rl_personal_tel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		initView();
		initListener();
	}
	
	/**
	 * init view
	 */
	private void initView()
	{
		ct_title = (CustomTitle) findViewById(R.id.ct_title);
		ct_title.showLeftButton();
		ct_title.setTitleValue("商户合作");
		
		rl_business_tel = (RelativeLayout) findViewById(R.id.rl_business_tel);
		rl_personal_tel = (RelativeLayout) findViewById(R.id.rl_personal_tel);
		tv_business_phone = (TextView) findViewById(R.id.tv_business_phone);
		tv_personal_phone = (TextView) findViewById(R.id.tv_personal_phone);
		
	}

	
	/**
	 * 初始化事件
	 */
	private void initListener()
	{
		ct_title.setLeftButtonClick(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							finish();
						}
					});
		// The activity is the shared listener for both rows, and onClick picks the number by view
		// id.
		rl_business_tel.setOnClickListener(this);
		rl_personal_tel.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		//拨号：商户合作
		case R.id.rl_business_tel:
			// ACTION_CALL dials at once without the dialer's confirmation and needs the CALL_PHONE
			// permission; the number is read from the TextView at tap time.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tv_business_phone.getText().toString()));
			startActivity(intent);
			break;
			//拨号:个人预定
		case R.id.rl_personal_tel:
			Intent _intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tv_personal_phone.getText().toString()));
			startActivity(_intent);
			break;
		default:
			break;
		}
	}
}
