/*
 * Shows a meal ordering screen: a horizontal category strip above a ViewPager with one
 * MealListFragment per category, plus a bottom cart bar with item count, total price and a
 * checkout button. onCreate runs initView, initData and initListener in that order, because the
 * data step fills views found in the first step and the listener step needs the adapters built in
 * the second. The cart bar is rebuilt from the database on every resume and then updated in place
 * when a bus event with id 1 arrives. The checkout button opens MealConfirmActivity only after
 * checkLogin passes.
 */
package com.selterex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.adapter.MealListClassifyAdapter;
import com.selterex.adapter.MealListViewPagerAdapter;
import com.selterex.bean.ClassifyBean;
import com.selterex.bean.MealGoodsBean;
import com.selterex.constant.Config;
import com.selterex.data.BusEventMsg;
import com.selterex.db.DBManager;
import com.selterex.fragment.MealListFragment;
import com.selterex.presenter.MealListPresenter;
import com.selterex.utils.ArithUtil;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.widget.CustomTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 订餐列表
 */
public class MealListAcitivity extends BaseActivity implements View.OnClickListener{

	/**导航栏*/
	private CustomTitle ct_activity_meal_list_navigation_bar;
	/**分类标题*/
	private RecyclerView recycler_activity_meal_list_classify;
	/**内容显示*/
	private ViewPager vp_activity_meal_list_viewpager;
	/**购物车购买布局*/
	private RelativeLayout rl_activity_meal_list_action_bar_shop_car_hqp;
	/**
	 * Holds the total item count as plain integer text, because onEventMainThread parses it back
	 * with Integer.parseInt.
	 */
	private TextView tv_activity_meal_list_action_bar_goods_buy_num;
	/**
	 * Holds either the "nothing selected" placeholder sentence or "¥" followed by a number;
	 * onEventMainThread relies on exactly these two forms.
	 */
	private TextView tv_activity_meal_list_action_bar_price;
	private ImageView iv_activity_meal_list_shop_car_buy;
	private Button btn_balance;

	/**数据*/
	private MealListClassifyAdapter _mealListClassifyAdapter;
	private MealListViewPagerAdapter _mealListViewPagerAdapter;

	/**数据挂接管理事务*/
	private FragmentManager _fragmentManager;
	private MealListPresenter _mealListPresenter;

	/**handler*/
	public Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				default:
					break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meal_list_);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		ct_activity_meal_list_navigation_bar = (CustomTitle) findViewById(R.id.ct_activity_meal_list_navigation_bar);

		recycler_activity_meal_list_classify = (RecyclerView) findViewById(R.id.recycler_activity_meal_list_classify);
		// The strip is laid out horizontally so that category index i lines up with ViewPager page
		// i.
		recycler_activity_meal_list_classify.setHasFixedSize(true);
		LinearLayoutManager _layoutManager = new LinearLayoutManager(this);
		_layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recycler_activity_meal_list_classify.setLayoutManager(_layoutManager);

		vp_activity_meal_list_viewpager = (ViewPager) findViewById(R.id.vp_activity_meal_list_viewpager);

		rl_activity_meal_list_action_bar_shop_car_hqp = (RelativeLayout) findViewById(R.id.rl_activity_meal_list_action_bar_shop_car_hqp);
		tv_activity_meal_list_action_bar_goods_buy_num = (TextView) findViewById(R.id.tv_activity_meal_list_action_bar_goods_buy_num);
		tv_activity_meal_list_action_bar_price = (TextView) findViewById(R.id.tv_activity_meal_list_action_bar_price);
		iv_activity_meal_list_shop_car_buy = (ImageView) findViewById(R.id.iv_activity_meal_list_shop_car_buy);
		btn_balance = (Button) findViewById(R.id.btn_balance);
	}

	private void initData() {

		/**数据挂接管理事务*/
		_fragmentManager = getSupportFragmentManager();

		/**创建等待框*/
		_progressDialog = ProgressDialogUtils.createLineLoadingDialog(this, "");

		/**订餐列表*/
		_mealListPresenter = new MealListPresenter(this, _fragmentManager, _progressDialog);
		_mealListPresenter.setHandler(_handler);

		/**导航栏*/
		ct_activity_meal_list_navigation_bar.setTitleValue("订餐列表");

		/**获取订餐的分类*/
		int focusPosition = getIntent().getIntExtra("position", 0);
		_mealListClassifyAdapter = new MealListClassifyAdapter(this);
		// The strip and the pager are built from the same shared list, so list index, strip
		// position and page index all refer to the same category.
		List<ClassifyBean> _classifyList = Config.mealClassifyList;
		_mealListClassifyAdapter.setClassifyList(_classifyList);
		_mealListClassifyAdapter.setFocusPosition(focusPosition);
		recycler_activity_meal_list_classify.setAdapter(_mealListClassifyAdapter);

		/**订餐内容*/
		List<Fragment> _fragmentList = new ArrayList<Fragment>();
		for (int i = 0; i < _classifyList.size(); i++) {
			/**空的Fragment*/
			int catId = Integer.parseInt(_classifyList.get(i).getCatId());
			MealListFragment _mealListFragment = new MealListFragment();
			_mealListFragment.setCatId(catId);
			_fragmentList.add(_mealListFragment);
		}
		_mealListViewPagerAdapter = new MealListViewPagerAdapter(getSupportFragmentManager(), _fragmentList);
		vp_activity_meal_list_viewpager.setAdapter(_mealListViewPagerAdapter);
		vp_activity_meal_list_viewpager.setCurrentItem(focusPosition);
	}

	private void initListener() {
		/**结算监听*/
		btn_balance.setOnClickListener(this);
		// The button stays disabled until updateBottomActionBar runs in onResume, which follows
		// onCreate, and finds stored goods.
		btn_balance.setClickable(false);
		/** 导航栏监听 */
		ct_activity_meal_list_navigation_bar.setLeftButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/** 返回键监听 */
				finish();
			}
		});

		/** 订餐分类点击监听 */
		_mealListClassifyAdapter.setmOnItemClickLitener(new MealListClassifyAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				// Taps that come within 500 ms of the last accepted tap are ignored, so fast
				// repeated taps do not start overlapping page switches.
				if (!isTooFast()) {
					/** 设置查看商品分类 */
					vp_activity_meal_list_viewpager.setCurrentItem(position);
					/** 刷新分类栏 */
					_mealListClassifyAdapter.setFocusPosition(position);
					_mealListViewPagerAdapter.notifyDataSetChanged();
					/** 设置分类位置 */
					recycler_activity_meal_list_classify.scrollToPosition(position);
				}
			}
		});

		/**绑定商品内容监听*/
		vp_activity_meal_list_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				/**更新分类点击*/
				_mealListClassifyAdapter.setFocusPosition(position);
				recycler_activity_meal_list_classify.scrollToPosition(position);
				_mealListClassifyAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The bar is recomputed from the database each time the screen returns to the foreground,
		// not only on creation.
		updateBottomActionBar();
	}

	/**
	 * 检查底部状态栏的变化
	 */
	private void updateBottomActionBar() {
		DBManager _dbManager = DBManager.getInstance(this);
		List<MealGoodsBean> _existList = _dbManager.queryAllGoodsBean();
		if (_existList.size() != 0) {
			Double allPrice = 0.0;
			int allNum = 0;
			/**添加代购数据*/
			for (int i=0; i<_existList.size(); i++) {
				// Worked example: rows ("12.5", 2) and ("3", 1) give 12.5*2 + 3*1 = 28.0 through
				// ArithUtil, and allNum ends at 3.
				Double price = Double.parseDouble(_existList.get(i).getShopPrice());
				Double num = Double.parseDouble(_existList.get(i).getGoodsBuyNumer()+"");
				allPrice = ArithUtil.add(ArithUtil.mul(price, num), allPrice);
				// The compound assignment casts the double back to int; the value came from an
				// integer count, so nothing is lost.
				allNum += num;
			}
			// The "¥" prefix is written here so that onEventMainThread can strip it with
			// substring(1) and parse the rest.
			tv_activity_meal_list_action_bar_price.setText("¥"+allPrice);
			tv_activity_meal_list_action_bar_goods_buy_num.setText(""+allNum);
			setBottonActionBarStyle();
		} else {
			/**无数据*/
			tv_activity_meal_list_action_bar_price.setText("您还没有选择商品哦");
			tv_activity_meal_list_action_bar_goods_buy_num.setText("0");
			revertButtonActionBarStyle();
		}

		/**关闭数据库*/
		_dbManager.closeDB();
	}

	/**底部操作栏的样式*/
	private void revertButtonActionBarStyle() {
		// The empty style greys the bar, hides the count layout and disables the checkout button,
		// mirroring setBottonActionBarStyle.
		rl_activity_meal_list_action_bar_shop_car_hqp.setVisibility(View.INVISIBLE);
		int _color = Color.parseColor("#c1c1c1");
		tv_activity_meal_list_action_bar_price.setTextColor(_color);
		iv_activity_meal_list_shop_car_buy.setImageResource(R.mipmap.pic_shop_car_no);
		btn_balance.setClickable(false);
		btn_balance.setBackgroundColor(_color);
		btn_balance.setTextColor(Color.WHITE);
		tv_activity_meal_list_action_bar_price.setTextSize(14);
	}

	/**Eventdus的接受*/
	@Override
	public void onEventMainThread(BusEventMsg mBusEventMsg) {
		// Only event id 1 (one item added, carrying its price) changes the bar; all other ids fall
		// through with no effect.
		switch (mBusEventMsg.getId()) {
			case 1:
				// The price is read from the event's data map and cast to String, so the sender
				// must put it there as text.
				Double price = Double.parseDouble((String)mBusEventMsg.getData().get("price"));
				String allNum = tv_activity_meal_list_action_bar_goods_buy_num.getText().toString();
				// The count goes up by exactly one per event, whatever the item.
				tv_activity_meal_list_action_bar_goods_buy_num.setText(""+(Integer.parseInt(allNum)+1));
				// The placeholder text means there is no previous total, so the new total is just
				// this item's price.
				if(tv_activity_meal_list_action_bar_price.getText().toString().equals("您还没有选择商品哦")) {
					tv_activity_meal_list_action_bar_price.setText("¥"+price);
				} else {
					// substring(1) drops the "¥" before parsing; for example "¥28.0" plus a 5.5
					// event gives "¥33.5".
					Double allPrice = Double.parseDouble(tv_activity_meal_list_action_bar_price.getText().toString().substring(1, tv_activity_meal_list_action_bar_price.getText().toString().length()));
					allPrice = ArithUtil.add(allPrice, price);
					tv_activity_meal_list_action_bar_price.setText("¥"+allPrice);
				}
				setBottonActionBarStyle();
				break;
		}
	}

	/**底部操作栏的样式*/
	private void setBottonActionBarStyle() {
		/**有数据*/
		rl_activity_meal_list_action_bar_shop_car_hqp.setVisibility(View.VISIBLE);
		// The theme color is shared by the price text and the checkout button background when
		// goods exist.
		int _color = getResources().getColor(R.color.common_main_color);
		tv_activity_meal_list_action_bar_price.setTextColor(_color);
		iv_activity_meal_list_shop_car_buy.setImageResource(R.mipmap.pic_shop_car_have);
		btn_balance.setClickable(true);
		btn_balance.setBackgroundColor(_color);
		btn_balance.setTextColor(Color.WHITE);
		tv_activity_meal_list_action_bar_price.setTextSize(20);
	}

	/** 防止双击(计算2次点击时间的差距) */
	private long lastClickTime;
	/**
	 * The time of the last accepted click; it starts at 0, so the first click always passes.
	 */
	private boolean isTooFast(){
		long time=System.currentTimeMillis();
		long timeD=time-lastClickTime;
		// Only positive gaps under 500 ms count as too fast. lastClickTime moves only on accepted
		// clicks, so after an accepted click at 1000 a tap at 1300 is rejected and a tap at 1600
		// passes. A zero or negative gap is accepted.
		if (0<timeD && timeD<500) {
			return true;
		}else{
			lastClickTime=time;
			return false;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_balance:
				/**检查登录*/
				if(checkLogin()) {
					Intent _intent = new Intent(this, MealConfirmActivity.class);
					startActivity(_intent);
				}
				break;
		}
	}
}
