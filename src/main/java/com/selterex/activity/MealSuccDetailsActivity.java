/*
 * Shows the details of one meal order, whose order number arrives in the launching intent. Each
 * request sends the order number with the user id and phone held in SharedPHelper to
 * MealSuccDetailsPersenter, which is given MyHandler. A message with what 0 carries a
 * MealOrderBean; MyHandler stores it in _orderItem and calls initData. initData fills the text
 * fields, shows or hides the third-party amount, pay time, completion time and action button, and
 * sizes the goods list. Details are requested on every onResume and again on pull-down. The action
 * button and the adapter read _orderItem as set by the last message received.
 */
package com.selterex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selterex.R;
import com.selterex.bean.MealOrderBean;
import com.selterex.bean.MealOrderGoodsBean;
import com.selterex.data.BusEventMsg;
import com.selterex.presenter.MealSuccDetailsPersenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.view.CDProgressBar;
import com.selterex.widget.CustomTitle;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 订餐成功详情界面
 */
public class MealSuccDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private CustomTitle customTitle;
	private TextView tv_orderstatus_text;
	private TextView tv_ordersn_text;
	private TextView tv_train_number;
	private TextView tv_seat_number;
	private TextView tv_train_time;
	private TextView tv_destination;
	private TextView tv_total_price;
	private TextView tv_thirdpart_price;
	private TextView tv_take_mealcode;
	private TextView tv_phone;
	private TextView tv_paystatus;
	private TextView tv_inv;
	private TextView tv_postscript_txt;
	private Button _btn_action;
	private TextView tv_paytime;
	private TextView tv_completetime;
	private TextView tv_addtime;
	private ListView lv_order_detail;
	/**
	 * Read from the "orderSn" intent extra; sent with every details request and shown as the order
	 * number.
	 */
	private String orderSn;
	private MealOrderGoodsBean osBean;
	/**
	 * Last order delivered through MyHandler; the adapter, initData and the action button all read
	 * from this one object.
	 */
	private MealOrderBean _orderItem;
	private int shippingStatus;
	private PullToRefreshScrollView ptrsv_scrollView;
	private MyHandler _handler;
	private RelativeLayout rl_thirdpart;
	/**
	 * Shown before each request; the same dialog object is also handed to the presenter.
	 */
	private Dialog mProgressDialog;
	private CDProgressBar progressBar;
	private MealSuccDetailsPersenter _mealSuccDetailsPersenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mealorder_succ_detail);
		// Read before onResume, which runs after onCreate and sends it with the first request.
		orderSn = getIntent().getStringExtra("orderSn");
		// initView must run before setListener, because the listeners are attached to the views
		// found here.
		initView();
		init();
		setListener();
	}

	/***** 初始化的方法，主要是操作ui方面 *****/
	// 如初始化布局，按钮等
	private void initView() {
		customTitle = (CustomTitle) findViewById(R.id.custom_title);
		customTitle.setTitleValue("餐单详情");
		customTitle.showLeftButton();
		ptrsv_scrollView = (PullToRefreshScrollView) findViewById(R.id.ptrsv_scrollView);
		// Only pull-down is enabled, matching the empty onPullUpToRefresh below.
		ptrsv_scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		tv_orderstatus_text = (TextView) findViewById(R.id.tv_orderstatus_text);
		tv_ordersn_text = (TextView) findViewById(R.id.tv_ordersn_text);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		tv_take_mealcode = (TextView) findViewById(R.id.tv_take_mealcode);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_train_number = (TextView) findViewById(R.id.tv_train_number);
		tv_destination = (TextView) findViewById(R.id.tv_destination);
		tv_seat_number = (TextView) findViewById(R.id.tv_seat_number);
		tv_train_time = (TextView) findViewById(R.id.tv_train_time);
		tv_inv = (TextView) findViewById(R.id.tv_inv);
		tv_addtime = (TextView) findViewById(R.id.tv_addtime);
		tv_paytime = (TextView) findViewById(R.id.tv_paytime);
		tv_completetime = (TextView) findViewById(R.id.tv_completetime);
		tv_postscript_txt = (TextView) findViewById(R.id.tv_postscript_txt);
		tv_paystatus = (TextView) findViewById(R.id.tv_paystatus);
		_btn_action = (Button) findViewById(R.id.btn_action);
		lv_order_detail = (ListView) findViewById(R.id.lv_order_detail);
		rl_thirdpart = (RelativeLayout) findViewById(R.id.rl_thirdpart);
		tv_thirdpart_price = (TextView) findViewById(R.id.tv_thirdpart_price);
	}

	/** 实例化persenter，handler，init阶段只实例化，里面的网络请求在oncresum里面请求 */
	private void init() {
		// Created here so that both onResume and the pull-down refresh can show it.
		mProgressDialog = ProgressDialogUtils.createLineLoadingDialog(this, "");
		_mealSuccDetailsPersenter = new MealSuccDetailsPersenter(this,
				getSupportFragmentManager(), mProgressDialog);
		_handler = new MyHandler();
		// The presenter posts its results to this handler; only what 0 is handled there.
		_mealSuccDetailsPersenter.set_handler(_handler);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs each time the screen returns to the foreground, so the details are fetched
		// again each time.
		mProgressDialog.show();
		// The arguments are key/value pairs: "orderSn", then "userId" and "mobile" with their
		// stored values.
		_mealSuccDetailsPersenter.getMealSuccDetails("orderSn", orderSn,
				"userId",
				SharedPHelper.getValue(MealSuccDetailsActivity.this,
						"userinfo_userid"),
				"mobile",
				SharedPHelper.getValue(MealSuccDetailsActivity.this,
						"userinfo_phone"));
	}

	private void setListener() {
		customTitle.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MealSuccDetailsActivity.this.finish();
			}
		});
		_btn_action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击事件通过判断payStatus和ordersStatus来分别进入不同的界面
				if (_orderItem.getPayStatus() == 0
						&& _orderItem.getOrderStatus() == 2) {
					finish();
					// MenuActivity finishes itself when it receives a BusEventMsg with id 2, so
					// that screen closes too.
					BusEventMsg bem = new BusEventMsg();
					bem.setId(2);
					EventBus.getDefault().post(bem);
				} else if (_orderItem.getPayStatus() == 0) {
					Intent _intent = new Intent(
							MealSuccDetailsActivity.this,
							com.selterex.activity.PayListActivity.class);
					// PayListActivity receives the real pay amount, the order number and source
					// "2".
					_intent.putExtra("totalPrice",
							_orderItem.getRealPayAmount());
					_intent.putExtra("orderSn", orderSn);
					_intent.putExtra("source", "2");
					startActivity(_intent);
					finish();
				} else if (_orderItem.getPayStatus() == 2) {
					finish();
					BusEventMsg bem = new BusEventMsg();
					bem.setId(2);
					EventBus.getDefault().post(bem);
				}
			}
		});
		ptrsv_scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 下拉刷新，更新订单详情
				mProgressDialog.show();
				_mealSuccDetailsPersenter.getMealSuccDetails("orderSn",
						orderSn, "userId",
						SharedPHelper.getValue(MealSuccDetailsActivity.this,
								"userinfo_userid"),
						"mobile",
						SharedPHelper.getValue(MealSuccDetailsActivity.this,
								"userinfo_phone"));
				// The refresh indicator closes after a fixed 1000 ms, however long the request
				// actually takes.
				ptrsv_scrollView.postDelayed(new Runnable() {

					@Override
					public void run() {
						ptrsv_scrollView.onRefreshComplete(); // 关闭刷新状态
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});
	}

	/**** 操作数据的方法 ****/
	/** 为界面完善数据 */
	private void initData() {
		shippingStatus = _orderItem.getShippingStatus();
		// With no verify code, the label is shown with nothing after it.
		if (_orderItem.getVerifyCode() != null) {
			tv_take_mealcode.setText("取餐码:" + _orderItem.getVerifyCode());
		} else {
			tv_take_mealcode.setText("取餐码:");
		}
		tv_orderstatus_text.setText(_orderItem.getOrderStatusDescr());
		tv_ordersn_text.setText(orderSn);
		tv_total_price.setText("¥" + _orderItem.getRealPayAmount());
		tv_thirdpart_price.setText(_orderItem.getThirdpartCashAmount());
		// The amount string is parsed as a double, so "0" and "0.00" both hide the third-party
		// row.
		if (Double.parseDouble(_orderItem.getThirdpartCashAmount()) == 0) {
			rl_thirdpart.setVisibility(View.GONE);
		} else {
			rl_thirdpart.setVisibility(View.VISIBLE);
		}
		tv_phone.setText("手机号:" + _orderItem.getDisMobile());
		tv_train_number.setText("车次:" + _orderItem.getTrainNum());
		tv_seat_number.setText("座位号:" + _orderItem.getCarriage() + "车厢"
				+ _orderItem.getSeatNum());
		// Start time is a millisecond timestamp string; only the date part is shown.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		tv_train_time.setText("发车时间:"
				+ sdf.format(Long.parseLong(_orderItem.getStartTime())));
		tv_destination.setText("目的地:" + _orderItem.getEndStation());
		// An invType of 0 shows no invoice; any other integer shows yes.
		if (Integer.parseInt(_orderItem.getInvType()) == 0) {
			tv_inv.setText("是否需要发票:否");
		} else {
			tv_inv.setText("是否需要发票:是");
		}
		tv_postscript_txt.setText(_orderItem.getPostScript());
		// Pay status 0, 1 and 2 each get a label; any other value leaves the text from the
		// previous load.
		if (_orderItem.getPayStatus() == 0) {
			tv_paystatus.setText("支付状态:未支付");
		} else if (_orderItem.getPayStatus() == 2) {
			tv_paystatus.setText("支付状态:已支付");
		} else if (_orderItem.getPayStatus() == 1) {
			tv_paystatus.setText("支付状态:付款中");
		}
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (_orderItem.getAddTime() != null) {
			tv_addtime.setText("下单时间:"
					+ sd.format(Long.parseLong(_orderItem.getAddTime())));
		}
		// The pay time row is visible only when payStatus is 2; if payTime is null, the row keeps
		// its earlier text.
		if (_orderItem.getPayStatus() == 0) {
			tv_paytime.setVisibility(View.GONE);
		} else if (_orderItem.getPayStatus() == 1) {// 付款中
			tv_paytime.setVisibility(View.GONE);
		} else if (_orderItem.getPayStatus() == 2) {
			tv_paytime.setVisibility(View.VISIBLE);
			if (_orderItem.getPayTime() != null) {
				tv_paytime.setText("支付时间:"
						+ sd.format(new Date(Long.parseLong(_orderItem
								.getPayTime()))));
			}
		}
		// A confirm time that is null or "0" hides the completion row; otherwise the timestamp is
		// formatted with seconds.
		if (_orderItem.getConfirmTime() != null) {
			if (_orderItem.getConfirmTime().equals("0")) {
				tv_completetime.setVisibility(View.GONE);
			} else {
				tv_completetime.setVisibility(View.VISIBLE);
				tv_completetime
						.setText("完成时间:"
								+ sd.format(Long.parseLong(_orderItem
										.getConfirmTime())));
			}
		} else {
			tv_completetime.setVisibility(View.GONE);
		}
		// The label set here may be overridden just below for unpaid orders with orderStatus 2.
		// Shown again on each load; only a payment in progress hides it.
		_btn_action.setVisibility(View.VISIBLE);
		if (_orderItem.getPayStatus() == 0) {
			_btn_action.setText("去支付");
		} else if (_orderItem.getPayStatus() == 2) {// 已支付
			_btn_action.setText("返回首页");
		} else if (_orderItem.getPayStatus() == 1) {// 付款中
			_btn_action.setVisibility(View.INVISIBLE);
		}
		if (_orderItem.getPayStatus() == 0
				&& _orderItem.getOrderStatus() == 2) {// 未支付且订单状态为2时
			_btn_action.setText("返回首页");
		}
		// A new adapter is built on each load, so the list always reflects the current _orderItem.
		lv_order_detail.setAdapter(new MyAdapter());
		ListAdapter listAdapter = lv_order_detail.getAdapter();
		int totalHeight = 0;
		// The list height is set to the sum of every row's height plus the dividers between rows,
		// so all rows show at full height. Example: 3 rows of 100 px and 1 px dividers give 300 +
		// 1 × 2 = 302.
		if (listAdapter != null) {
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, lv_order_detail);
				// Passing 0 for both specs means UNSPECIFIED, so each row reports its natural
				// height.
				listItem.measure(0, 0);
				totalHeight = totalHeight + listItem.getMeasuredHeight();
			}
			int count = listAdapter.getCount();
			ViewGroup.LayoutParams params = lv_order_detail.getLayoutParams();
			params.height = totalHeight + (lv_order_detail.getDividerHeight())
					* (count - 1);
			((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
			lv_order_detail.setLayoutParams(params);
		}
	}

	/**
	 * Reads the goods list directly from _orderItem rather than from a copy of its own.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null goods list gives zero rows, so the height loop in initData adds nothing.
			return _orderItem.getGoodsList() != null ? _orderItem.getGoodsList()
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return _orderItem.getGoodsList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A new row is inflated only when no recycled view is passed in; a recycled view's
			// holder is taken back from its tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(
						MealSuccDetailsActivity.this).inflate(
						R.layout.item_meal_order_detail, null);
				vh.goodsName = (TextView) convertView
						.findViewById(R.id.tv_meal_detail_goodsname);
				vh.goodsNumber = (TextView) convertView
						.findViewById(R.id.tv_meal_detail_goodsnumber);
				vh.goodsPrice = (TextView) convertView
						.findViewById(R.id.tv_meal_detail_goodsprice);
				vh.goodsImage = (ImageView) convertView
						.findViewById(R.id.iv_meal_detail_goodsImage);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.goodsName.setText(_orderItem.getGoodsList().get(position)
					.goodsName);
			vh.goodsNumber.setText("x"
					+ _orderItem.getGoodsList().get(position).goodsNum);
			vh.goodsPrice.setText("¥"
					+ _orderItem.getGoodsList().get(position).goodsPrice);
			// The image URL is stored as the view's tag before loading, so the tag always matches
			// the image requested for this row.
			vh.goodsImage.setTag(_orderItem.getGoodsList().get(position)
					.imageUrl);
			ImageLoader.getInstance().displayImage(
					_orderItem.getGoodsList().get(position).imageUrl,
					vh.goodsImage);
			return convertView;
		}

		class ViewHolder {
			TextView goodsName;
			TextView goodsNumber;
			TextView goodsPrice;
			ImageView goodsImage;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event closes the screen; repeated key events fall through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created in init on the UI thread, so messages are handled on the main looper and can touch
	 * views.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A message with what 0 carries the order; storing it before initData matters
				// because initData reads _orderItem.
				_orderItem = (MealOrderBean) msg.obj;
				initData();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
