/*
 * Shows the account tab: a header with avatar and phone number, plus entry rows that open account
 * screens, gated on whether a user id is stored in SharedPHelper. onCreateView binds views first,
 * then initData sets up the crop parameters, MyHandler and AccountPresenter, then the listeners
 * are attached. onResume refreshes the header from preferences and Config.user each time the
 * fragment comes back. changHeaderPic passes an activity result to CropHelper together with this
 * CropHandler, and onPhotoCropped uploads the result as Base64 through the presenter. Replies come
 * back as MyHandler messages that update the header or open FragmentTabs.
 */
package com.selterex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selterex.R;
import com.selterex.activity.AddressActivity;
import com.selterex.activity.CouponActivity;
import com.selterex.activity.EnvelopeActivity;
import com.selterex.activity.LoginActivity;
import com.selterex.activity.MenuActivity;
import com.selterex.activity.MineInfoActivity;
import com.selterex.activity.MyMileageActivity;
import com.selterex.activity.MyScoreActivity;
import com.selterex.activity.MyTicketActivity;
import com.selterex.activity.SettingActivity;
import com.selterex.activity.TrainInfoActivity;
import com.selterex.bean.UserBean;
import com.selterex.constant.Config;
import com.selterex.im.FragmentTabs;
import com.selterex.presenter.AccountPresenter;
import com.selterex.presenter.IMLoginPresenter;
import com.selterex.utils.BitmapUtil;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.widget.CustomTitle;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.InputStream;

import library.CropHandler;
import library.CropHelper;
import library.CropParams;

public class AccountFragment extends Fragment implements View.OnClickListener, CropHandler {

	/**
	 * Reaches CropHelper through getCropParams; initData fixes its ratio and output size before
	 * any crop can run.
	 */
	private CropParams mCropParams = new CropParams();
	private CustomTitle customTitle;
	private Dialog mProgressDialog;
	private Bitmap headBitmap;

	private RelativeLayout rl_account_center_cardvoucher;
	private RelativeLayout rl_account_center_mileage;
	private RelativeLayout rl_account_head_image;
	private RelativeLayout rl_account_center_envelope;
	private RelativeLayout rl_account_center_address;
	private RelativeLayout rl_account_center_score;
	private RelativeLayout rl_account_center_ticket;
	private RelativeLayout rl_account_center_im;
	private LinearLayout ll_account_center_order;
	private LinearLayout ll_account_center_my_order;
	
	private ImageView iv_account_head_image;

	private TextView tv_account_head_nickname;
	private TextView tv_fragment_account_login_flag;

	/**
	 * Created in initData on the thread running onCreateView, so its messages are handled on that
	 * thread; both presenters share it.
	 */
	private MyHandler _hander;

	private AccountPresenter mAccountPresenter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views must be bound before initData, which hands mProgressDialog to the presenter, and
		// before setListenner attaches click handlers to them.
		View _view = inflater.inflate(R.layout.fragment_account, null);
		initView(_view);
		initData();
		setListenner();
		return _view;
	}

	private void initView(View _view) {
		customTitle = (CustomTitle) _view.findViewById(R.id.custom_title);
		customTitle.setTitleValue("我的");
		customTitle.getRightBtn().setImageResource(R.mipmap.nav_set);
		customTitle.getRightBtn().setVisibility(View.VISIBLE);
		customTitle.getLeftBtn().setVisibility(View.INVISIBLE);
		// One dialog instance is shared with AccountPresenter and every IMLoginPresenter;
		// onDestroy dismisses and clears it.
		mProgressDialog = ProgressDialogUtils.createLineLoadingDialog(getActivity(), "");
		rl_account_head_image = (RelativeLayout) _view.findViewById(R.id.rl_account_head_image);
		iv_account_head_image = (ImageView) _view.findViewById(R.id.iv_account_head_image);
		tv_account_head_nickname = (TextView) _view.findViewById(R.id.tv_account_head_nickname);
		tv_fragment_account_login_flag = (TextView) _view.findViewById(R.id.tv_fragment_account_login_flag);
		rl_account_center_cardvoucher = (RelativeLayout) _view.findViewById(R.id.rl_account_center_cardvoucher);
		rl_account_center_mileage = (RelativeLayout) _view.findViewById(R.id.rl_account_center_mileage);
		rl_account_center_envelope = (RelativeLayout) _view.findViewById(R.id.rl_account_center_envelope);
		rl_account_center_address = (RelativeLayout) _view.findViewById(R.id.rl_account_center_address);
		rl_account_center_score = (RelativeLayout) _view.findViewById(R.id.rl_account_center_score);
		rl_account_center_ticket = (RelativeLayout) _view.findViewById(R.id.rl_account_center_ticket);
		ll_account_center_order = (LinearLayout) _view.findViewById(R.id.ll_account_center_order);
		ll_account_center_my_order = (LinearLayout) _view.findViewById(R.id.ll_account_center_my_order);
		rl_account_center_im = (RelativeLayout) _view.findViewById(R.id.rl_account_center_im);

	}

	private void setListenner() {
		customTitle.setRightButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SettingActivity.class));
			}
		});
		rl_account_head_image.setOnClickListener(this);
		rl_account_center_mileage.setOnClickListener(this);
		rl_account_center_envelope.setOnClickListener(this);
		rl_account_center_address.setOnClickListener(this);
		rl_account_center_score.setOnClickListener(this);
		ll_account_center_order.setOnClickListener(this);
		rl_account_center_ticket.setOnClickListener(this);
		rl_account_center_im.setOnClickListener(this);
		ll_account_center_my_order.setOnClickListener(this);
		rl_account_center_cardvoucher.setOnClickListener(this);

	}

	private void initData() {
		// A 16:16 ratio is square, which matches the 480 by 480 pixel output.
		mCropParams.aspectX = 16;
		mCropParams.aspectY = 16;
		mCropParams.outputX = 480;
		mCropParams.outputY = 480;
		_hander = new MyHandler();
		mAccountPresenter = new AccountPresenter(this.getActivity(), getActivity().getSupportFragmentManager(),
				mProgressDialog);
		mAccountPresenter.setHandler(_hander);

	}

	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("AccountFragment");
		// An empty stored userinfo_userid means logged out; the check runs on every resume so the
		// header follows a login or logout done in other screens.
		if (!SharedPHelper.getValue(getActivity(), "userinfo_userid").equals("")) {
			tv_account_head_nickname.setText(SharedPHelper.getValue(getActivity(), "userinfo_phone"));
			tv_account_head_nickname.setVisibility(View.VISIBLE);
			tv_fragment_account_login_flag.setVisibility(View.INVISIBLE);
			// A logged-in user with no avatar URL in Config.user gets the placeholder; otherwise
			// ImageLoader fetches the image.
			if (Config.user.getHeadImage() == null || "".equals(Config.user.getHeadImage())) {
				iv_account_head_image.setImageResource(R.mipmap.image_empty_bg);
			} else {
				ImageLoader.getInstance().displayImage(Config.user.getHeadImage(), iv_account_head_image);
			}
		} else {
			tv_account_head_nickname.setVisibility(View.GONE);
			// The logged-out state fills the avatar with the main colour and shows the login
			// prompt in place of the phone number.
			iv_account_head_image.setImageResource(R.color.common_main_color);
			tv_fragment_account_login_flag.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AccountFragment");
	}
	
	@Override
	public void onClick(View v) {
		Intent _intent = new Intent();
		// Most entries share one rule: with a stored user id they open their own screen, otherwise
		// LoginActivity. The order entry only shows a toast, and the IM entry has no login check.
		switch (v.getId()) {
		case R.id.rl_account_head_image:
			if (!SharedPHelper.getValue(getActivity(), "userinfo_userid").equals("")) {
				_intent.setClass(getActivity(), MineInfoActivity.class);
				startActivity(_intent);
			} else {
				_intent.setClass(getActivity(), LoginActivity.class);
				startActivity(_intent);
			}
			break;
		case R.id.ll_account_center_order:
			if (!SharedPHelper.getValue(getActivity(), "userinfo_userid").equals("")) {
				_intent.setClass(getActivity(), MenuActivity.class);
				startActivity(_intent);
			} else {
				_intent.setClass(getActivity(), LoginActivity.class);
				startActivity(_intent);
			}
			break;
			case R.id.ll_account_center_my_order:
				Toast.makeText(getActivity(),"高铁时速太快 订单没跟上",Toast.LENGTH_SHORT).show();
				break;
		case R.id.rl_account_center_mileage:// 我的里程
			if (!SharedPHelper.getValue(getActivity(), "userinfo_userid").equals("")) {
				_intent.setClass(getActivity(), MyMileageActivity.class);
				startActivity(_intent);
			} else {
				_intent.setClass(getActivity(), LoginActivity.class);
				startActivity(_intent);
			}
			break;
		case R.id.rl_account_center_address:// 收货地址
			if (!SharedPHelper.getValue(getActivity(), "userinfo_userid").equals("")) {
				_intent.setClass(getActivity(), AddressActivity.class);
				startActivity(_intent);
			} else {
				_intent.setClass(getActivity(), LoginActivity.class);
				startActivity(_intent);
			}
			break;
		case R.id.rl_account_center_im:
			// The dialog is shown before the request. A new presenter is built on each click, and
			// its outcome arrives through _hander, where case 6 opens FragmentTabs.
			mProgressDialog.show();
			IMLoginPresenter _imLoginPresenter = new IMLoginPresenter(getActivity(),
					getActivity().getSupportFragmentManager(), mProgressDialog);
			_imLoginPresenter.setHandler(_hander);
			// Both values are read from stored preferences; nothing here checks them for empty.
			String trainNumber = SharedPHelper.getValue(getActivity(), "userinfo_cxcc");
			String trainDate = SharedPHelper.getValue(getActivity(), "userinfo_cxfcsj");
			_imLoginPresenter.getIMLoginInfo(trainNumber, trainDate);
			break;
			
		case R.id.rl_account_center_cardvoucher:
			if (!SharedPHelper.getValue(getActivity(), "userinfo_userid").equals("")) {
				_intent.setClass(getActivity(), CouponActivity.class);
				startActivity(_intent);
			} else {
				_intent.setClass(getActivity(), LoginActivity.class);
				startActivity(_intent);
			}
			break;
		case R.id.rl_account_center_envelope:// 我的红包
			if (!SharedPHelper.getValue(getActivity(), "userinfo_userid").equals("")) {
				_intent.setClass(getActivity(), EnvelopeActivity.class);
				startActivity(_intent);
			} else {
				_intent.setClass(getActivity(), LoginActivity.class);
				startActivity(_intent);
			}
			break;
		case R.id.rl_account_center_score:
			if (!SharedPHelper.getValue(getActivity(), "userinfo_userid").equals("")) {
				_intent.setClass(getActivity(), MyScoreActivity.class);
				startActivity(_intent);
			} else {
				_intent.setClass(getActivity(), LoginActivity.class);
				startActivity(_intent);
			}
			break;
		case R.id.rl_account_center_ticket:
			if (!SharedPHelper.getValue(getActivity(), "userinfo_userid").equals("")) {
				_intent.setClass(getActivity(), MyTicketActivity.class);
				startActivity(_intent);
			} else {
				_intent.setClass(getActivity(), LoginActivity.class);
				startActivity(_intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Needs the request code, result code and data from the host's activity result;
	 * CropHelper.handleResult then reports back through this fragment's CropHandler methods.
	 */
	public void changHeaderPic(int requestCode, int resultCode, Intent data) {
		CropHelper.handleResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		try {
			// Decodes the cropped image from its content Uri, encodes it as Base64 through
			// BitmapUtil, and uploads it with the user's id and mobile. A missing file is only
			// printed, and no dialog is shown in that case.
			InputStream headStream = getActivity().getContentResolver().openInputStream(uri);
			headBitmap = BitmapFactory.decodeStream(headStream);
			headStream.close();
			String head64 = BitmapUtil.imgToBase64("", headBitmap, "");
			mProgressDialog.show();
			// The arguments alternate between field names and their values.
			mAccountPresenter.uploadHead("userId", Config.user.getUserId(), "mobile", Config.user.getMobile(),"headImage",
					head64, "type", "2");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("crop", e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * A cancelled or failed crop does nothing, and the avatar stays unchanged.
	 */
	@Override
	public void onCropCancel() {

	}

	@Override
	public void onCropFailed(String message) {

	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public Activity getContext() {
		return getActivity();
	}

	@Override
	public void onDestroy() {
		// Deletes the temporary crop file held by the params' uri before the dialog is dropped.
		if (getCropParams() != null) {
			CropHelper.clearCachedCropFile(getCropParams().uri);
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns false and opens TrainInfoActivity when no train number is stored, and true
	 * otherwise; an empty userinfo_cxcc gives false.
	 */
	private boolean forwardTrainInfo() {
		String trainNumber = SharedPHelper.getValue(getActivity(), "userinfo_cxcc");
		boolean result = true;
		if (TextUtils.isEmpty(trainNumber)) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), TrainInfoActivity.class);
			startActivity(intent);
			result = false;
		}
		return result;
	}
	/**
	 * A non-static inner class, so messages act directly on this fragment's views and
	 * getActivity(); what values 0, 1 and 6 are the only ones handled.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AccountPresenter.FLAG_UPLOADHEAD:
				Toast.makeText(getActivity(), "上传头像成功", Toast.LENGTH_SHORT).show();
				// msg.obj is taken as the new avatar URL.
				ImageLoader.getInstance().displayImage(msg.obj.toString(), iv_account_head_image);
				break;
			case AccountPresenter.FLAG_PERSONALINFO:
				// Replaces the global Config.user with the received UserBean, then refreshes the
				// avatar and, when one is present, the mobile number shown.
				Config.user = (UserBean) msg.obj;
				ImageLoader.getInstance().displayImage(Config.user.getHeadImage(), iv_account_head_image);
				if( Config.user.getMobile() != null && !"".equals(Config.user.getMobile())){
					tv_account_head_nickname.setText(Config.user.getMobile());
				}
				break;

			case IMLoginPresenter.FLAG_IM_LOGIN:
				Intent _intent = new Intent();
				// Opens FragmentTabs; the IM entry in onClick is where this handler is given to an
				// IMLoginPresenter.
				_intent.setClass(getActivity(), FragmentTabs.class);
				startActivity(_intent);
				break;
			default:
				break;
			}
		}
	}
}
