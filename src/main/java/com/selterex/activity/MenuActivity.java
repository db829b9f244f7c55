/*
 * Shows the user's meal orders in a pull-to-refresh list, loaded 10 per page. getUserOrder shows
 * the progress dialog and asks MenuPresenter for a page, passing the stored user id and phone. The
 * presenter delivers an OrderParseBean to _handler with FLAG_ORDER, and the handler appends its
 * rows to _orderList and passes that list to the adapter. Pull-down starts over at page 1 with a
 * new list. Pull-up asks for the next page while pageNo is within the total page count in the
 * presenter's last parsed result. An EventBus message with id 2 closes the screen.
 */
package com.selterex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selterex.R;
import com.selterex.adapter.OrderItemAdapter;
import com.selterex.bean.MealOrderBean;
import com.selterex.bean.MealOrderGoodsBean;
import com.selterex.bean.forparse.OrderParseBean;
import com.selterex.data.BusEventMsg;
import com.selterex.presenter.MenuPresenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.widget.CustomTitle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的餐单界面
 */
public class MenuActivity extends BaseActivity {
	private CustomTitle ct_menu_activity_title;
	private PullToRefreshListView lv_menu_activity_menulist;
	private OrderItemAdapter _orderItemAdapter;
	private MenuPresenter _menuPresenter;
	private FragmentManager _fragmentManager;

	private long mStartTime = 0;

	// 订单加载
	private int pageNo = 1;
	private int pageSize = 10;

	private List<MealOrderBean> _midList;
	/**
	 * Rows from every page loaded so far; pull-down replaces it with a new empty list.
	 */
	private List<MealOrderBean> _orderList;
	private MealOrderBean _orderBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		initView();// 初始化布局的方法
		initData();
		initListener();
	}

	/*******************************************************
	 * 初始化的方法，主要是操作ui方面,如初始化布局，按钮等
	 *******************************************************/
	private void initView() {
		ct_menu_activity_title = (CustomTitle) findViewById(R.id.ct_menu_activity_title);
		lv_menu_activity_menulist = (PullToRefreshListView) findViewById(R.id.lv_menu_activity_menulist);
		// BOTH turns on pull-down refresh and pull-up paging; the handler narrows this to
		// pull-down only after an empty page.
		lv_menu_activity_menulist.setMode(PullToRefreshBase.Mode.BOTH);
	}

	/**
	 * 这个方法的目的就是为了操作数据的方法
	 */
	private void initData() {
		_fragmentManager = getSupportFragmentManager();
		_progressDialog = ProgressDialogUtils.createLineLoadingDialog(this, "");
		_menuPresenter = new MenuPresenter(this, _fragmentManager,
				_progressDialog);
		// _handler is a field initializer, so it already exists when initData runs inside
		// onCreate.
		_menuPresenter.setHandler(_handler);
		ct_menu_activity_title.setTitleValue("我的餐单");
		_orderItemAdapter = new OrderItemAdapter(MenuActivity.this,
				new OrderItemAdapter.IListItemOnClick() {
					@Override
					public void onClick(MealOrderBean item) {
					}
				});
		// The adapter starts with an empty list, so it has something to count before the first
		// page arrives.
		_orderItemAdapter.setOrderItemList(new ArrayList<MealOrderBean>());
		lv_menu_activity_menulist.setAdapter(_orderItemAdapter);
		_orderList = new ArrayList<MealOrderBean>();
		getUserOrder(pageNo);
	}

	/**
	 * 添加监听的方法
	 */
	private void initListener() {
		ct_menu_activity_title.setLeftButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 退出页面
				MenuActivity.this.finish();
			}
		});
		// 设置分页加载的监听

		lv_menu_activity_menulist
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> listView) {
						// Resetting the page and the list before the request means the response is
						// appended to an empty list, not to old rows.
						pageNo = 1;
						_orderList = new ArrayList<MealOrderBean>();
						getUserOrder(pageNo);
						lv_menu_activity_menulist
								.postDelayed(new Runnable() {
									@Override
									public void run() {
										lv_menu_activity_menulist
												.onRefreshComplete();
									}
								}, 1000);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> listView) {

						// No request is made until a page has been parsed, or when the last page
						// parsed was empty.
						if (_menuPresenter.getOrderParse() != null
								&& _menuPresenter.getOrderParse().getDataList()
										.size() != 0) {
							// pageNo is advanced before the check. Example: with totalPage 3 and
							// pageNo 3, it becomes 4, which is above 3, so the toast shows.
							pageNo++;
							if (pageNo <= _menuPresenter.getOrderParse()
									.getPage().getTotalPage()) {
								getUserOrder(pageNo);
							} else {
								Toast.makeText(MenuActivity.this, "已经是全部餐单了！",
										Toast.LENGTH_SHORT).show();
							}
						}
						lv_menu_activity_menulist
								.postDelayed(new Runnable() {
									@Override
									public void run() {
										lv_menu_activity_menulist
												.onRefreshComplete();
									}
								}, 1000);
					}
				});

	}

	/**
	 * Built when the activity object is created, on the main thread, so its messages run on the UI
	 * thread.
	 */
	Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case MenuPresenter.FLAG_ORDER:
				OrderParseBean oBean = (OrderParseBean) msg.obj;

				// An empty page disables loading more, but the user can still pull down to
				// refresh; the list shown is the one requested, so a refresh that finds no
				// orders empties it.
				if (oBean.getDataList().size() == 0) {
					lv_menu_activity_menulist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					_orderItemAdapter.setOrderItemList(_orderList);
					_orderItemAdapter.notifyDataSetChanged();
					return;
				}

				// After any non-empty page, pull-up is turned back on.
				lv_menu_activity_menulist.setMode(PullToRefreshBase.Mode.BOTH);
				_midList = oBean.getDataList();
				// Pages are appended in the order their responses arrive.
				_orderList.addAll(_midList);
				_orderItemAdapter.setOrderItemList(_orderList);
				_orderItemAdapter.notifyDataSetChanged();

				break;
			}
		}
	};

	/**
	 * 我的订单请求接口
	 */
	private void getUserOrder(int page) {
		// Every page request shows the dialog, including pull-down and pull-up loads.
		_progressDialog.show();
		_menuPresenter.getUserOrder("userId",
				SharedPHelper.getValue(this, "userinfo_userid"), "mobile",
				SharedPHelper.getValue(this, "userinfo_phone"), "pageNo",
				page, "pageSize", pageSize);
	}

	/**
	 * Joins the goods names with commas and drops the trailing comma; for example, names "A" and
	 * "B" give "A,B".
	 */
	private String getGoodsNameDetail(List<MealOrderGoodsBean> orderGoods) {
		int index = 0;
		String s = null;
		StringBuffer _stringBuffer = new StringBuffer();
		for (index = 0; index < orderGoods.size(); index++) {
			_stringBuffer.append(orderGoods.get(index).getGoodsName())
					.append(",");
		}
		_stringBuffer.deleteCharAt(_stringBuffer.length() - 1);
		// getBytes uses the platform default charset, which on Android is UTF-8, so decoding as
		// UTF-8 gives the same text back.
		byte[] btye = _stringBuffer.toString().getBytes();
		try {
			s = new String(btye, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}

	@Override
	public void onEventMainThread(BusEventMsg mBusEventMsg) {
		// MealSuccDetailsActivity posts id 2 when its action button returns to the home screen, so
		// this list closes as well.
		super.onEventMainThread(mBusEventMsg);
		switch (mBusEventMsg.getId()) {
		case 2:
			MenuActivity.this.finish();
			break;

		default:
			break;
		}
	}
}
