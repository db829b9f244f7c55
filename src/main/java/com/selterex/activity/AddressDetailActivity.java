/*
 * Edits an existing delivery address or creates a new one. When the launching intent carries a
 * non-empty addressId, the presenter is asked for that address and the shared Handler fills the
 * form from the returned AddressBean; otherwise the form starts empty. The province, city and
 * county are held in three fields that the area dialog and getAddress keep in step with the
 * hyphen-joined text on screen. Saving checks the inputs, then calls modifyAddress when addressId
 * is set or addAddress otherwise. The add, modify and delete results close the activity.
 */
package com.selterex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selterex.R;
import com.selterex.bean.AddressBean;
import com.selterex.presenter.AddressPresenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.view.AreaSelectDialog;
import com.selterex.widget.CustomTitle;

public class AddressDetailActivity extends BaseActivity {
	private CustomTitle ct_detail_address_activity_title;
	private EditText et_activity_address_name;
	private EditText et_activity_address_phone;
	private EditText et_activity_address_detail_address;
	private LinearLayout ll_activity_address_statu;
	private CheckBox cb_address_detail_check_box;
	private TextView tv_province_city_area;
	private TextView tv_province_city_area_click;
	private Button btn_activity_address_save;
	/**
	 * Sent as defaultFlag on save: 1 while the checkbox is checked, 0 otherwise. The checkbox
	 * listener sets it, including when isdefaultAddress checks the box in code.
	 */
	private int statu = 0;

	/**
	 * Null for a new address; on save, a non-null value selects modifyAddress instead of
	 * addAddress, and delete sends it as the id.
	 */
	private String addressId = null;
	/**
	 * These start empty, so a new address saved without picking a region sends empty strings; they
	 * are also the dialog's initial selection.
	 */
	private String provinceName = "";
	private String cityName = "";
	private String areaName = "";

	private FragmentManager _fragmentManager;
	private AddressPresenter _addressPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_detail);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		ct_detail_address_activity_title = (CustomTitle) findViewById(R.id.ct_detail_address_activity_title);
		et_activity_address_name = (EditText) findViewById(R.id.et_activity_address_name);
		et_activity_address_phone = (EditText) findViewById(R.id.et_activity_address_phone);
		tv_province_city_area = (TextView) findViewById(R.id.tv_province_city_area);
		tv_province_city_area_click = (TextView) findViewById(R.id.tv_province_city_area_click);
		et_activity_address_detail_address = (EditText) findViewById(R.id.et_activity_address_detail_address);
		// The right button is the delete action; it stays hidden until the address details arrive
		// in the handler, so a new address has no delete button.
		ct_detail_address_activity_title.getRightBtn().setVisibility(View.INVISIBLE);
		ct_detail_address_activity_title.getLeftBtn().setVisibility(View.VISIBLE);
		ct_detail_address_activity_title.getRightBtn().setImageResource(R.mipmap.img_address_detail_delete);
		ll_activity_address_statu = (LinearLayout) findViewById(R.id.ll_activity_address_statu);
		cb_address_detail_check_box = (CheckBox) findViewById(R.id.cb_address_detail_check_box);
		btn_activity_address_save = (Button) findViewById(R.id.btn_activity_address_save);
	}

	private void initData() {
		_fragmentManager = getSupportFragmentManager();

		// One dialog is made here and handed to the presenter; each request below shows it just
		// before calling.
		_progressDialog = ProgressDialogUtils.createLineLoadingDialog(this, "");

		_addressPresenter = new AddressPresenter(this, _fragmentManager, _progressDialog);
		// Set before any request so every result message reaches _handle.
		_addressPresenter.setHandlder(_handle);

		ct_detail_address_activity_title.setTitleValue("编辑地址");
		addressId = getIntent().getStringExtra("addressId");
		if (addressId != null && !addressId.equals("")) {
			_progressDialog.show();
			// Presenter arguments are alternating key/value pairs; the user id and phone come from
			// shared preferences.
			_addressPresenter.queryAddressDetail("addressId", addressId,
					"userId", SharedPHelper.getValue(this,
							"userinfo_userid"), "mobile", SharedPHelper.getValue(this,
							"userinfo_phone"));
		}
	}

	private void initListener() {
		ct_detail_address_activity_title
				.setLeftButtonClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		tv_province_city_area_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectAddressDialog();
			}
		});

		cb_address_detail_check_box
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						cb_address_detail_check_box.setChecked(isChecked);
						if (isChecked) {
							statu = 1;
						} else {
							statu = 0;
						}
					}
				});

		btn_activity_address_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The outer test catches any empty required field; the inner tests then choose the
				// message in order: name first, then phone, then the region text.
				if (et_activity_address_name.getText().toString().equals("")
						|| et_activity_address_phone.getText().toString()
								.equals("")
						|| tv_province_city_area.getText().toString()
								.equals("")) {
					if (TextUtils.isEmpty(et_activity_address_name.getText()
							.toString())) {
						Toast.makeText(AddressDetailActivity.this, "请输入联系人!",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (TextUtils.isEmpty(et_activity_address_phone.getText()
							.toString())) {
						Toast.makeText(AddressDetailActivity.this, "请输入手机号码!",
								Toast.LENGTH_SHORT).show();
						return;
					}
					Toast.makeText(AddressDetailActivity.this, "请输入您的地址!",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (et_activity_address_phone.getText().toString().length() < 11
						|| (Integer.parseInt(String
								.valueOf(et_activity_address_phone.getText()
										.toString().charAt(0))) > 1 || Integer
								.parseInt(String
										.valueOf(et_activity_address_phone
												.getText().toString()
												.charAt(0))) == 0)) {
					// Reached when the phone has fewer than 11 characters or its first digit is
					// not 1: "13912345678" passes, while "23912345678" fails because 2 > 1 and a
					// leading 0 fails the zero test.
					Toast.makeText(getApplicationContext(), "请输入正确的手机号码！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog is shown only after validation passes, so a rejected form never shows
				// it.
				_progressDialog.show();
				// Both branches send the same fields: street is always empty, county carries
				// areaName and defaultFlag carries statu.
				if (addressId != null) {
					_addressPresenter.modifyAddress(
							"addressId",
							addressId,
							"consignee",
							et_activity_address_name.getText().toString(),
							"province",
							provinceName,
							"city",
							cityName,
							"county",
							areaName,
							"street",
							"",
							"detailAddress",
							et_activity_address_detail_address.getText()
									.toString(),
							"phoneNo",
							et_activity_address_phone.getText().toString(),
							"defaultFlag",
							statu,
							"userId",
							SharedPHelper.getValue(AddressDetailActivity.this,
									"userinfo_userid"),
							"mobile",
							SharedPHelper.getValue(AddressDetailActivity.this,
									"userinfo_phone"));
				} else {
					_addressPresenter.addAddress(
							"consignee",
							et_activity_address_name.getText().toString(),
							"province",
							provinceName,
							"city",
							cityName,
							"county",
							areaName,
							"street",
							"",
							"detailAddress",
							et_activity_address_detail_address.getText()
									.toString(),
							"phoneNo",
							et_activity_address_phone.getText().toString(),
							"defaultFlag",
							statu,
							"userId",
							SharedPHelper.getValue(AddressDetailActivity.this,
									"userinfo_userid"),
							"mobile",
							SharedPHelper.getValue(AddressDetailActivity.this,
									"userinfo_phone"));
				}
			}
		});

		// The delete request uses the current addressId; the button becomes visible only once an
		// address has been loaded.
		ct_detail_address_activity_title.getRightBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_progressDialog.show();
				_addressPresenter.deleteAddress("addressId", addressId,
						"userId", SharedPHelper.getValue(AddressDetailActivity.this,
								"userinfo_userid"), "mobile", SharedPHelper.getValue(AddressDetailActivity.this,
								"userinfo_phone"));
			}
		});
	}

	/**
	 * Receives the presenter's results: msg.what is one of AddressPresenter's flag constants, and
	 * for the detail query msg.obj holds the AddressBean.
	 */
	Handler _handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AddressPresenter.FLAG_ADD_ADDRESS:
				finish();
				break;
			//查询地址成功
			case AddressPresenter.FLAG_QUERY_ADDRESS_DETAIL:
				AddressBean _addressBean = (AddressBean)msg.obj;
				et_activity_address_name.setText(_addressBean.getConsignee());
				et_activity_address_phone.setText(_addressBean.getPhoneNo());
				// A blank county gives a two-part text such as "A-B", which getAddress later
				// splits into province and city only.
				if(_addressBean.getCounty().trim().equals(""))
				{
					tv_province_city_area.setText(_addressBean.getProvince() + "-" + _addressBean.getCity());
				}
				else
				{
					tv_province_city_area.setText(_addressBean.getProvince() + "-" + _addressBean.getCity() + "-" + _addressBean.getCounty());
				}
				// defaultFlag arrives as a string; 0 unchecks the box and any other number checks
				// it, which in turn sets statu through the listener.
				isdefaultAddress(Integer.parseInt(_addressBean.getDefaultFlag()));
				et_activity_address_detail_address.setText(_addressBean.getDetailAddress());
				ct_detail_address_activity_title.getRightBtn().setVisibility(View.VISIBLE);
				// Reloads the three name fields from the text just shown, so saving without
				// reopening the dialog still sends the loaded region.
				getAddress();
				break;
			case AddressPresenter.FLAG_DELETE_ADDRESS:
				finish();
				break;
			case AddressPresenter.FLAG_MODIFY_ADDRESS:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Splits the shown region text on "-": two parts fill province and city and leave areaName as
	 * it was, three parts fill all three, e.g. "A-B-C" gives A, B and C. Other counts change
	 * nothing.
	 */
	private void getAddress()
	{
		String[] placeArray = tv_province_city_area.getText().toString().split("-");
		if(placeArray.length == 0)
		{
			provinceName = "";
			cityName = "";
			areaName = "";
		}
		else if(placeArray.length == 2)
		{
			provinceName = placeArray[0];
			cityName = placeArray[1];
		}
		else if(placeArray.length == 3)
		{

			provinceName = placeArray[0];
			cityName = placeArray[1];
			areaName = placeArray[2];
		}
	}

	public void showSelectAddressDialog() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// The dialog opens on the current names and is given the screen height and width; its
		// callback writes the picked values back to the fields and the text.
		AreaSelectDialog areaSelectDialog = new AreaSelectDialog(this, provinceName, cityName, areaName, new AreaSelectDialog.PriorityListener() {
			/**
			 * 刷新界面
			 */
			@Override
			public void refreshPriorityUI(String province, String city, String district) {
				provinceName = province;
				cityName = city;
				areaName = district;
				// A blank district is left out of the text, matching the two-part form that
				// getAddress expects.
				if(areaName.trim().equals(""))
				{
					tv_province_city_area.setText(provinceName + "-" + cityName);
				}
				else
				{
				tv_province_city_area.setText(provinceName + "-" + cityName + "-" + areaName);
				}
			}
		},height,width
				);
		// The dialog's window is anchored to the bottom edge and uses the dialogstyle animation.
		Window mWindow = areaSelectDialog.getWindow();
		mWindow.setGravity(Gravity.BOTTOM);
		mWindow.setWindowAnimations(R.style.dialogstyle);
		areaSelectDialog.show();
	}
	
	/**
	 * Any value other than 0 counts as default.
	 */
	private void isdefaultAddress(int isDefault)
	{
		if(isDefault ==0)
		{
			cb_address_detail_check_box.setChecked(false);
		}else {
			cb_address_detail_check_box.setChecked(true);
		}
	}

}
