/*
 * Runs the meal-ordering screen: a banner, a horizontal category strip, a paged goods list for one
 * category and a running cart total. Data arrives in a chain of messages: init shows the progress
 * dialog and requests banners, the banner reply requests categories, and the category reply
 * requests the first goods page. Each goods page is appended to _goodsList. The cart rows live in
 * DBManager, and the total in tv_meal_shop_price is rebuilt from them or adjusted one unit price
 * at a time. A tap on the train label or the confirm bar sets isResetClassify, which the next
 * onResume consumes to reload the first category from offset 0.
 */
package com.selterex.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selterex.R;
import com.selterex.activity.LoginActivity;
import com.selterex.activity.MealConfirmActivity;
import com.selterex.activity.MealDetailOldActivity;
import com.selterex.activity.TrainInfoActivity;
import com.selterex.adapter.BannerImageAdapter;
import com.selterex.adapter.ClassifyAdapter;
import com.selterex.adapter.MealGoodsAdapter;
import com.selterex.bean.AdverBean;
import com.selterex.bean.CategoryBean;
import com.selterex.bean.MealGoodsBean;
import com.selterex.db.DBManager;
import com.selterex.presenter.MealPresenter;
import com.selterex.utils.ArithUtil;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.view.CustomDialog;
import com.selterex.view.DividerItemDecoration;
import com.selterex.widget.CircleFlowIndicator;
import com.selterex.widget.ViewFlow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MealFragment extends Fragment implements View.OnClickListener {
	private TextView tv_meal_train_info;
	private ViewFlow vf_meal_banner_image;
	private CircleFlowIndicator cfid_meal_banner_point;
	private RecyclerView recycler_meal_classify;
	private PullToRefreshListView ptrlv_meal_goods_listview;
	private RelativeLayout rl_meal_shop_price_confirm;
	private TextView tv_meal_shop_price;
	private MealGoodsAdapter _mealGoodsAdapter;
	private MealPresenter _mealPresenter;
	private FragmentManager _fragmentManager;
	private Dialog _progressDialog;
	/**
	 * Created with the fragment, so it handles MealPresenter replies on the thread that built the
	 * fragment, where the views may be touched.
	 */
	private final MyHandler _handler = new MyHandler();
	/**
	 * Filled only by the FLAG_CLASSIFY reply; getGoodsListData and category taps index into it, so
	 * they depend on that reply having arrived.
	 */
	private List<CategoryBean> mCategoryList;
	/**
	 * Pages of the focused category accumulate here; it is replaced by a new list whenever the
	 * category changes or the screen resets.
	 */
	private List<MealGoodsBean> _goodsList;
	private List<MealGoodsBean> _existList;
	private ClassifyAdapter _classifyAdapter;
	private String trainTime = "";
	private String trainNumber = "";
	private int limit = 3;// 加载商品的个数
	/**
	 * Advanced by limit on each pull-up; reset to 0 on a category change, a reset or a tap on the
	 * train label.
	 */
	private int start = 0;// 分页起始位置
	private boolean isResetClassify = false;
	/**
	 * Index into mCategoryList of the highlighted category; its goods are the ones paged in.
	 */
	private int focusCatPostion = 0;
	private CustomDialog dialog;
	private long lastClickTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View _view = inflater.inflate(R.layout.fragment_meal, container, false);
		// findView must run first because init and setListener use the views it looks up, and
		// setListener needs the _classifyAdapter that init creates.
		findView(_view);
		init();
		setListener();
		return _view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MealFragment");
		// Runs on every resume, including the first one, so the train label and the cart total are
		// refreshed after any screen this fragment opened.
		setTrainNumOrTime();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MealFragment");
	}

	private void findView(View _view) {
		tv_meal_train_info = (TextView) _view.findViewById(R.id.tv_meal_train_info);
		tv_meal_train_info.setOnClickListener(this);
		vf_meal_banner_image = (ViewFlow) _view.findViewById(R.id.vf_meal_banner_image);
		cfid_meal_banner_point = (CircleFlowIndicator) _view.findViewById(R.id.cfid_meal_banner_point);
		recycler_meal_classify = (RecyclerView) _view.findViewById(R.id.recycler_meal_classify);
		ptrlv_meal_goods_listview = (PullToRefreshListView) _view.findViewById(R.id.ptrlv_meal_goods_listview);
		// Only pulling up past the end loads more, which is why onPullDownToRefresh is empty.
		ptrlv_meal_goods_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		rl_meal_shop_price_confirm = (RelativeLayout) _view.findViewById(R.id.rl_meal_shop_price_confirm);
		tv_meal_shop_price = (TextView) _view.findViewById(R.id.tv_meal_shop_price);
		rl_meal_shop_price_confirm.setOnClickListener(this);
	}

	private void init() {
		_goodsList = new ArrayList<MealGoodsBean>();
		setClassifyType();
		_fragmentManager = getActivity().getSupportFragmentManager();
		_progressDialog = ProgressDialogUtils.createLineLoadingDialog(getActivity(), "");
		_mealPresenter = new MealPresenter(getActivity(), _fragmentManager, _progressDialog);
		// The presenter posts each server reply to this handler, which is where the fragment
		// reacts to loaded data.
		_mealPresenter.setHandlder(_handler);

		// Row callback: flag 0 removes one unit and flag 1 adds one. The current count is read
		// from the row's own count text, and empty text counts as 0.
		_mealGoodsAdapter = new MealGoodsAdapter(getActivity(), null, new MealGoodsAdapter.IListItemCallBack() {
			@Override public void onItemClicked(int flag, View _convertView, MealGoodsBean _mealGoods) {
				TextView mGoodsBuyNum = (TextView) _convertView.findViewById(R.id.tv_item_meal_goods_info_sale_num);
				ImageView mBuyImage = (ImageView) _convertView.findViewById(R.id.iv_item_meal_goods_info_add);
				ImageView mRemoveImage = (ImageView) _convertView.findViewById(R.id.iv_item_meal_goods_info_remove);
				DBManager _dbManager = DBManager.getInstance(getActivity());
				int num = 0;
				if (mGoodsBuyNum.getText().toString() != null && !("").equals(mGoodsBuyNum.getText().toString())) {
					num = Integer.parseInt(mGoodsBuyNum.getText().toString());
				}
				switch (flag) {
				case 0:// 减少
					num--;
					mGoodsBuyNum.setText(num + "");
					// A count that falls to 0 deletes the goods from the cart table instead of
					// storing a zero count.
					if (num > 0) {
						_mealGoods.setGoodsBuyNumer(num);
						_dbManager.updateGoodsBeanCount(_mealGoods);
					} else {
						_dbManager.deleteGoodsForId(_mealGoods.getGoodsId());
					}
					// Strip the leading "¥" that every total written here starts with, then parse
					// the rest as a number. For example, "¥12.5" becomes 12.5, minus a unit price
					// of 3.0, written back as "¥9.5".
					double allPrice = Double.parseDouble(tv_meal_shop_price.getText().toString().substring(1, tv_meal_shop_price.getText().toString().length()));
					// The unit price is subtracted at once. An add, by contrast, updates the total
					// only when its fly-to-cart animation ends.
					allPrice = ArithUtil.add(allPrice, -Double.parseDouble(_mealGoods.getShopPrice()));
					tv_meal_shop_price.setText("¥" + allPrice);
					break;
				case 1:// 增加
					// A tap within 500 ms of the last accepted one is ignored, so num stays as
					// read and the row below just redisplays it.
					if (!isTooFast()) {
						num++;
						mGoodsBuyNum.setText(num + "");
						// num is raised before the stock check. With surplus 2 and the row showing
						// 2, num becomes 3, the toast reports 2 left and num drops back to 2, so
						// the row text set above is restored further down.
						if (num <= _mealGoods.getSurplus()) {
							_mealGoods.setGoodsBuyNumer(num);
							_dbManager.updateGoodsBeanCount(_mealGoods);
							int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
							mBuyImage.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
							ImageView buyImg = new ImageView(getActivity());// buyImg是动画的图片
							buyImg.setImageResource(R.mipmap.item_btn_add);
							setAnim(buyImg, start_location, _mealGoods);// 开始执行动画
						} else {
							Toast.makeText(getActivity(), "此商品剩余库存只有" + (num - 1) + "份了!", Toast.LENGTH_SHORT).show();
							num--;
						}
					}
					break;

				default:
					break;
				}
				// The adapter's copy of the cart is reloaded after every change so other rows
				// render from the current table.
				_mealGoodsAdapter.setExistList(_dbManager.queryAllGoodsBean());
				// The remove button and the count stay visible only while at least one unit is in
				// the cart.
				if (num > 0) {
					mGoodsBuyNum.setText(num + "");
					mRemoveImage.setVisibility(View.VISIBLE);
					mGoodsBuyNum.setVisibility(View.VISIBLE);
				} else {
					mGoodsBuyNum.setText(num + "");
					mRemoveImage.setVisibility(View.INVISIBLE);
					mGoodsBuyNum.setVisibility(View.INVISIBLE);
				}
				_dbManager.closeDB();
			}
		});
		ptrlv_meal_goods_listview.setAdapter(_mealGoodsAdapter);
		// Starts the banner → categories → goods chain that MyHandler carries on.
		_progressDialog.show();
		_mealPresenter.getBanner("", "");
	}

	private void setListener() {
		ptrlv_meal_goods_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Paging is only possible once a goods reply has left a page object on the
				// presenter.
				if (_mealPresenter.getMealBean() != null && !_mealPresenter.getMealBean().equals("")) {
					Log.e("onPullDownToRefresh", _mealPresenter.getMealBean().getPage().getTotalCount() + "");
					// Example with limit 3: a total count of 7 gives pageNum 3 and startMax 6, so
					// pulls load offsets 3 and 6 and the third pull shows the "all goods" toast. A
					// total of 6 gives pageNum 2 and startMax 3.
					start += limit;
					int totalProperty = _mealPresenter.getMealBean().getPage().getTotalCount();
					int pageNum;
					if (totalProperty % limit == 0) {
						pageNum = totalProperty / limit;
					} else {
						pageNum =  totalProperty / limit + 1;
					}
					int startMax = limit * (pageNum - 1);
					if (start <= startMax) {
						getGoodsListData(focusCatPostion, start, limit);
						// New rows appear only when FLAG_GOODSLIST appends them; this refresh just
						// redraws the current list.
						_mealGoodsAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), "已经是全部的商品了!", Toast.LENGTH_SHORT).show();
					}
				}
				// The refresh indicator is closed after a fixed second, whether or not a page was
				// requested or has arrived.
				ptrlv_meal_goods_listview.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrlv_meal_goods_listview.onRefreshComplete();
					}
				}, 1000);
			}
		});

		ptrlv_meal_goods_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opening a goods detail must not reset the list, so coming back keeps the loaded
				// pages and the scroll.
				isResetClassify = false;
				_mealGoodsAdapter.setGoodsList(_goodsList);
				// The goods are read at position - 1 of _goodsList and passed to the detail screen
				// as the "goodsBean" extra.
				MealGoodsBean _mealGoods = _mealGoodsAdapter.getItem(position - 1);
				Intent intent = new Intent(getActivity(), MealDetailOldActivity.class);
				intent.putExtra("goodsBean", _mealGoods);
				startActivity(intent);
			}
		});

		_classifyAdapter.setmOnItemClickLitener(new ClassifyAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				// Category taps are ignored while no train is shown, because isShowDialog then
				// opens its dialog and returns true.
				if (!isShowDialog()) {
					// Tapping the category already focused does nothing. Otherwise the list is
					// cleared and offset 0 of the new category is requested, using the train
					// values saved in SharedPHelper rather than the fields.
					if (focusCatPostion != position) {
						_goodsList = new ArrayList<MealGoodsBean>();
						start = 0;
						_classifyAdapter.setFocusPostion(position);
						focusCatPostion = position;
						_classifyAdapter.notifyDataSetChanged();
						_mealPresenter.getGoodsList("catId", mCategoryList.get(position).getCatId(), "start", 0, "limit", limit, "trainNumber", SharedPHelper.getValue(getActivity(), "userinfo_cxcc"), "startTime", SharedPHelper.getValue(getActivity(), "userinfo_cxfcsj"));
					}
				}
			}
		});

	}

	private void setClassifyType() {
		// 设置横向的listview
		LinearLayoutManager _layoutManager = new LinearLayoutManager(getActivity());
		recycler_meal_classify.setLayoutManager(_layoutManager);
		// Horizontal orientation turns the category RecyclerView into a strip that scrolls
		// sideways.
		_layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		_classifyAdapter = new ClassifyAdapter(getActivity());
		recycler_meal_classify.setAdapter(_classifyAdapter);

		recycler_meal_classify.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL_LIST));
	}

	/**
	 * 从shared中获取车次信息和时间
	 */
	private void setTrainNumOrTime() {
		trainTime = SharedPHelper.getValue(getActivity(), "userinfo_cxfcsj");
		trainNumber = SharedPHelper.getValue(getActivity(), "userinfo_cxcc");
		String time = "";
		if (trainTime != null && !"".equals(trainTime)) {
			// The stored departure string must split on "-" into at least three parts. Parts 1 and
			// 2 become month and day, so "a-b-c" shows as "b月c日".
			String[] tp = trainTime.split("-");
			time = tp[1] + "月" + tp[2] + "日";
		}
		if (time != null && !"".equals(time)) {
			// Without a stored time the label keeps whatever text it already has, and that text is
			// what isShowDialog checks.
			tv_meal_train_info.setText(trainNumber + "  " + time + "发车");
		}
		// Opens the train-missing dialog when the label is empty; the return value is not used
		// here.
		isShowDialog();
		/**
		 * 判断是否进入过车次选择或确认订单
		 */
		if (isResetClassify) {
			/**
			 * 进入过车次选择或确认订单，重置分类和商品列表
			 */
			_goodsList = new ArrayList<MealGoodsBean>();
			// Set by tapping the train label or the confirm bar, so returning from those screens
			// reloads the first category from offset 0, once.
			isResetClassify = false;
			start = 0;
			focusCatPostion = 0;
			// Nothing is requested while no train number is stored, and mCategoryList must already
			// hold the categories.
			getGoodsListData(focusCatPostion, start, limit);
			setClassifyClick(focusCatPostion);
		} else {
			/**
			 * 否则从数据库中读取已选商品，保持之前的选择不重置
			 */
			DBManager _dbManager = DBManager.getInstance(getActivity());
			// A local list, separate from the _existList field that MyHandler fills.
			List<MealGoodsBean> _existList = _dbManager.queryAllGoodsBean();
			_mealGoodsAdapter.setExistList(_existList);
			_dbManager.closeDB();
			_mealGoodsAdapter.notifyDataSetChanged();
			// The total is rebuilt from every cart row as price times count, so it stays correct
			// after changes made on other screens.
			Double allPrice = 0.0;
			for (int i = 0; i < _existList.size(); i++) {
				double price = Double.parseDouble(_existList.get(i).getShopPrice());
				int num = _existList.get(i).getGoodsBuyNumer();
				allPrice = ArithUtil.add(ArithUtil.mul(num, price), allPrice);
			}
			tv_meal_shop_price.setText("¥" + allPrice);
		}

	}

	/**
	 * 加载分类下的商品，车次为空时不加载
	 * 
	 * @param catPostion
	 *            分类位置
	 * @param start
	 *            分页起始位置
	 * @param limit
	 *            加载商品的个数
	 */
	private void getGoodsListData(int catPostion, int start, int limit) {
		// Goods depend on the train, so without a train number no request is made and the current
		// list stays.
		if (trainNumber != null && !trainNumber.equals("")) {
			_progressDialog.show();
			// Uses the train fields read at the last resume, while the handler and category taps
			// read SharedPHelper directly.
			_mealPresenter.getGoodsList("catId", mCategoryList.get(catPostion).getCatId(), "start", start, "limit", limit, "trainNumber", trainNumber, "startTime", trainTime);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_meal_train_info:
			// Marks the list for reset so that the resume after returning from train selection
			// reloads with the new train.
			isResetClassify = true;
			_goodsList = new ArrayList<MealGoodsBean>();
			start = 0;
			Intent intent = new Intent(getActivity(), TrainInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_meal_shop_price_confirm:
			isResetClassify = true;
			Intent _intent = new Intent();
			// With no stored user id the login screen opens instead of order confirmation. Both
			// get come_from "meal".
			if (SharedPHelper.getValue(getActivity(), "userinfo_userid").equals("")) {
				_intent.setClass(getActivity(), LoginActivity.class);
			} else {
				_intent.setClass(getActivity(), MealConfirmActivity.class);
			}
			_intent.putExtra("come_from", "meal");
			startActivity(_intent);
			break;

		default:
			break;
		}
	}

	private class MyHandler extends Handler {
		/**
		 * Holds the page from the latest goods reply before it is appended to _goodsList.
		 */
		private List<MealGoodsBean> _mediumList;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the fragment has left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Banner reply: an empty list falls back to the default banner image. Either way the
			// category request follows, continuing the load chain.
			case MealPresenter.FLAG_ADVER:
				List<AdverBean> mAdverList = (List<AdverBean>) msg.obj;
				if (mAdverList.size() != 0) {
					vf_meal_banner_image.setFlowIndicator(cfid_meal_banner_point);
					vf_meal_banner_image.setTimeSpan(4500);
					vf_meal_banner_image.setSelection(4000);
					vf_meal_banner_image.startAutoFlowTimer();
					BannerImageAdapter _bannerImageAdapter = new BannerImageAdapter(getActivity(), mAdverList);
					vf_meal_banner_image.setAdapter(_bannerImageAdapter);
					vf_meal_banner_image.setmSideBuffer(mAdverList.size());
				} else {
					// 无图片的默认显示
					vf_meal_banner_image.setBackgroundResource(R.mipmap.banner_default);
				}
				_mealPresenter.getClassify("", "");
				break;
			case MealPresenter.FLAG_CLASSIFY:
				// After categories arrive, the focused index is re-highlighted and the first page
				// of that category is requested, only when a train number is stored and the index
				// is in range.
				mCategoryList = (List<CategoryBean>) msg.obj;
				_classifyAdapter.setClassifyList(mCategoryList);
				setClassifyClick(focusCatPostion);
				if (!SharedPHelper.getValue(getActivity(), "userinfo_cxcc").equals("") && focusCatPostion < mCategoryList.size()) {
					// The first goods page of the focused category is requested from offset 0, and
					// only when a train number is stored and that category is listed.
					_mealPresenter.getGoodsList("catId", mCategoryList.get(focusCatPostion).getCatId(), "start", 0, "limit", limit, "trainNumber", SharedPHelper.getValue(getActivity(), "userinfo_cxcc"), "startTime", SharedPHelper.getValue(getActivity(), "userinfo_cxfcsj"));
				}
				break;
			case MealPresenter.FLAG_GOODSLIST:
				DBManager _manager = DBManager.getInstance(getActivity());
				// An empty page clears the adapter's list and leaves _goodsList as it is, with a
				// toast saying the goods are not uploaded yet.
				if (_mealPresenter.getMealBean().getDataList().size() == 0) {
					Toast.makeText(getActivity(), "商品暂未上传，请稍等...", Toast.LENGTH_SHORT).show();
					_mealGoodsAdapter.setGoodsList(null);
					_mealGoodsAdapter.notifyDataSetChanged();
				} else {
					_existList = _manager.queryAllGoodsBean();
					_mealGoodsAdapter.setExistList(_existList);
					_mediumList = _mealPresenter.getMealBean().getDataList();
					// Pages are appended so that pull-up loading grows the list; a category change
					// swaps in a new _goodsList first.
					_goodsList.addAll(_mediumList);
					_mealGoodsAdapter.setGoodsList(_goodsList);
					_mealGoodsAdapter.notifyDataSetChanged();
					// The total is recomputed from the cart table here as well, matching the
					// calculation in setTrainNumOrTime.
					double allPrice = 0;
					for (int i = 0; i < _existList.size(); i++) {
						double price = Double.parseDouble(_existList.get(i).getShopPrice());
						int num = _existList.get(i).getGoodsBuyNumer();
						allPrice = ArithUtil.add(allPrice, ArithUtil.mul(num, price));
					}
					tv_meal_shop_price.setText("¥" + allPrice);
					_manager.closeDB();
				}
				break;
			// A failed goods request empties the list the adapter shows.
			case MealPresenter.FLAG_GOODSLIST_FAIL:
				_mealGoodsAdapter.setGoodsList(null);
				_mealGoodsAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 设置分类的选中位置
	 * 
	 * @param focusPostion
	 *            选中的分类位置
	 */
	private void setClassifyClick(int focusPostion) {
		// The adapter is told which category to highlight and then redrawn.
		_classifyAdapter.setFocusPostion(focusPostion);
		_classifyAdapter.notifyDataSetChanged();
	}

	/**
	 * 动画
	 * 
	 * @param buyImg
	 *            动画的图片
	 * @param start_location
	 *            动画开始的坐标
	 * @param _mealGoods
	 *            加入的商品
	 */
	private void setAnim(final ImageView buyImg, int[] start_location, final MealGoodsBean _mealGoods) {
		// The image is added to a new full-screen layer and placed at the add button's window
		// position by margins before it moves.
		final ViewGroup anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(buyImg);// 把动画图片添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, buyImg, start_location);

		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		tv_meal_shop_price.getLocationInWindow(end_location);// 总价显示的位置

		// 计算位移
		int endX = 0 - start_location[0] + 45;// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		TranslateAnimation _translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		_translateAnimationX.setInterpolator(new LinearInterpolator());
		_translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		_translateAnimationX.setFillAfter(true);

		TranslateAnimation _translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		_translateAnimationY.setInterpolator(new AccelerateInterpolator());
		_translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		_translateAnimationY.setFillAfter(true);

		// false keeps each child's interpolator. X moves linearly while Y accelerates, which gives
		// the image a falling curve. fillAfter on the set is false, so the image returns to its
		// place and is then hidden at the end, and its layer is taken off the decor view.
		AnimationSet _animSet = new AnimationSet(false);
		_animSet.setFillAfter(false);
		_animSet.addAnimation(_translateAnimationX);
		_animSet.addAnimation(_translateAnimationY);
		_animSet.setDuration(400);// 动画的执行时间

		// The set runs for 400 ms in total, covering both child translations.
		view.startAnimation(_animSet);
		_animSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				buyImg.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding the image first keeps it from flashing at its start position, since the
				// set does not keep its final transform.
				buyImg.setVisibility(View.INVISIBLE);
				// Taken off after this draw pass, which is still walking the decor view's children.
				anim_mask_layout.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) anim_mask_layout.getParent()).removeView(anim_mask_layout);
					}
				});
				// The unit price is added only when the animation ends, so during the 400 ms the
				// total still shows the old amount.
				double allPrice = Double.parseDouble(tv_meal_shop_price.getText().toString().substring(1, tv_meal_shop_price.getText().toString().length()));
				allPrice = ArithUtil.add(allPrice, Double.parseDouble(_mealGoods.getShopPrice()));
				tv_meal_shop_price.setText("¥" + allPrice);
			}
		});
	}

	/**
	 * @return 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// The animation layer is a full-screen transparent LinearLayout added to the window's
		// decor view, so the image can travel outside the list's bounds. setAnim removes it when
		// the animation ends.
		ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 将要执行动画的view 添加到动画层
	 * 
	 * @param vg
	 *            动画层
	 * @param view
	 *            要执行动画的view
	 * @param location
	 *            动画开始的坐标
	 * @return 设置好位置的view
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
		// The layer sits at the decor view's origin, so margins equal to the window coordinates
		// put the view exactly over the button.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);

		return view;
	}

	/**
	 * 判断车次与时间是否为空
	 */
	public boolean isShowDialog() {
		boolean status;
		// Whenever the train label is empty, a new CustomDialog is built, stored in dialog and
		// shown, and true tells callers to stop.
		if (tv_meal_train_info.getText().toString().equals("") || tv_meal_train_info.getText().toString() == null) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(getActivity());
			customBuilder.setTitle("df").setNegativeButton("a", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = customBuilder.create();
			dialog.show();
			status = true;
		} else {
			status = false;
		}
		return status;

	}

	/**
	 * 防止快速点击
	 * 
	 * @return 距上次点击不足500毫秒时返回true
	 */
	private boolean isTooFast() {
		// Example: taps at t and t + 300 ms give true for the second tap, which leaves
		// lastClickTime at t, so a tap at t + 600 ms is accepted.
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		} else {
			lastClickTime = currentTime;
			return false;
		}
	}
}
