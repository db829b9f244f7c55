/*
 * Builds the home screen: a train bar, an advert banner, four advert entry images, a recommend
 * entry, a category bar and a grid of meal goods with a cart count. One handler receives the
 * results of all three presenters and chains the loads: the banner result sorts adverts by type
 * and then requests categories, and the category result requests goods when a train number is
 * stored. The train number and date live in SharedPHelper under "userinfo_cxcc" and
 * "userinfo_cxfcsj", and the cart lives in the DBManager database. onResume rereads both and
 * refreshes the label, the goods and the cart count. An empty train label sends most actions to
 * TrainInfoActivity instead.
 */
package com.selterex.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selterex.R;
import com.selterex.activity.AdverActivity;
import com.selterex.activity.MealConfirmActivity;
import com.selterex.activity.MealDetailActivity;
import com.selterex.activity.MealListAcitivity;
import com.selterex.activity.MealRecommendListActivity;
import com.selterex.activity.SweepTicketHtmlAcitivity;
import com.selterex.activity.TrainInfoActivity;
import com.selterex.adapter.BannerImageAdapter;
import com.selterex.adapter.MealListClassifyAdapter;
import com.selterex.adapter.MealListGoodsAdapter;
import com.selterex.bean.AdverBean;
import com.selterex.bean.ClassifyBean;
import com.selterex.bean.MealGoodsBean;
import com.selterex.bean.forparse.MealParseBean;
import com.selterex.constant.Config;
import com.selterex.data.BusEventMsg;
import com.selterex.db.DBManager;
import com.selterex.presenter.HomePresenter;
import com.selterex.presenter.IMLoginPresenter;
import com.selterex.presenter.MealListPresenter;
import com.selterex.utils.ArithUtil;
import com.selterex.utils.DateUtil;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.utils.StateUtil;
import com.selterex.view.CustomDialog;
import com.selterex.widget.CircleFlowIndicator;
import com.selterex.widget.ListenerIntoScrollView;
import com.selterex.widget.ShowAllGridView;
import com.selterex.widget.ViewFlow;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * home page UI
 */
public class HomeFragment extends Fragment implements
		ListenerIntoScrollView.OnScrollListener, View.OnClickListener

{
	// Local contexts

	/* Context */
	private Context mContext;
	/* Progress Dialog */
	private Dialog _progressDialog;
	/* special vision of dialog */
	private CustomDialog dialog;
	/**
	 * Filled only by the banner result: "002" adverts go to the scrolling banner, "003" adverts go
	 * to recommendADList.
	 */
	List<AdverBean> bannerADList = new ArrayList<AdverBean>();
	/**
	 * Index 0 to 3 matches the four entry images, and forwardH5 reads it by that index.
	 */
	List<AdverBean> recommendADList = new ArrayList<AdverBean>();
	/* adapter of classification */
	private MealListClassifyAdapter _mealListClassifyAdapter;
	/**
	 * Shared by all three presenters, so each result arrives here as a Message and MyHandler tells
	 * them apart by msg.what.
	 */
	private final MyHandler _handler = new MyHandler();
	private IMLoginPresenter _imLoginPresenter;
	/* Goods Adapter */
	private MealListGoodsAdapter _mealListGoodsAdapter;

	private FragmentManager _fragmentManager;

	private MealListPresenter _mealListPresenter;

	private HomePresenter _homePresenter;
	/**
	 * Nothing assigns this before init hands it to the goods adapter, so the adapter first
	 * receives null.
	 */
	private List<MealGoodsBean> _goodsList;
	/**
	 * Snapshot of the goods stored in the cart database, reread on each resume and after each add
	 * tap, and given to the goods adapter with every goods result.
	 */
	private List<MealGoodsBean> _existList;
	/**
	 * Time of the last tap that isTooFast accepted, in milliseconds. It starts at 0, so the first
	 * tap always passes.
	 */
	private long lastClickTime;
	/* a goods adapted */
	private MealListGoodsAdapter.OnConvertViewClickListener onConvertViewClickListener;
	private MealListGoodsAdapter.OnItemClickListener onItemClickListener;
	/**
	 * Replaced by the category of type "1" when categories load. Until then it is an empty bean,
	 * so the recommend entry sends that bean's catId.
	 */
	private ClassifyBean recommendClassifyBean = new ClassifyBean();

	/**
	 * Cached copies of the stored train date and number, refreshed by setTrainNumOrTime and
	 * getMealGoodsFromNet. The category handler decides from trainNumber whether to load goods.
	 */
	private String trainTime = "";
	private String trainNumber = "";

	private ListenerIntoScrollView sv_home_body;
	private LinearLayout ll_home_train_bar_bg;
	private LinearLayout ll_home_train_info_bg;
	private TextView tv_home_train_info;
	private ImageView iv_home_train_info_icon;

	private ViewFlow vf_home_banner_image;
	private CircleFlowIndicator cfid_home_banner_point;

	private ImageView im_home_generalize_first_entry;
	private ImageView im_home_generalize_second_entry;
	private ImageView im_home_generalize_third_entry;
	private ImageView im_home_generalize_fourth_entry;
	private ImageView im_home_meal_recommend_entry;

	private ShowAllGridView gv_home_meal_list;
	/**
	 * Second category bar, shown by onScroll once the page scrolls past the real bar, and bound to
	 * the same adapter.
	 */
	private LinearLayout ll_home_meal_list_classify_copy;
	private LinearLayout ll_home_meal_list_empty;
	private ImageView iv_home_meal_train_num_empty;

	private RecyclerView recycler_home_meal_list_classify;
	private RecyclerView recycler_home_meal_list_classify_copy;

	private RelativeLayout rl_home_meal_list_action_bar_shop_car_hqp;
	private ImageView iv_home_meal_list_shop_car_buy;
	private TextView tv_home_meal_list_action_bar_goods_buy_num;// 饭菜总数量
	private RelativeLayout rl_home_no_netconnection;
	private TextView tv_home_meal_list_empty;
	private ImageView iv_home_no_netconnection;

	/**
	 * Index of the selected category in Config.mealClassifyList. It picks the catId for goods
	 * requests and is passed to MealListAcitivity.
	 */
	private int focusPosition;
	/**
	 * 0 after init. loginIM sets 5 just before forwardTrainInfo, which passes the value to
	 * TrainInfoActivity and resets it to 0.
	 */
	private int enterType = -1;
	/**
	 * Every goods request asks for up to 100 items.
	 */
	private int pageSize = 100;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflated with a null parent, so the root's layout params are not resolved against the
		// container.
		View _view = inflater.inflate(R.layout.fragment_home, null);
		// Order matters: init uses the views found here, and setListener attaches listeners to the
		// adapters that init creates.
		initView(_view);
		init();
		setListener();
		return _view;
	}

	/** initial view */
	private void initView(View _view) {
		sv_home_body = (ListenerIntoScrollView) _view
				.findViewById(R.id.sv_home_body);
		ll_home_train_bar_bg = (LinearLayout) _view
				.findViewById(R.id.ll_home_train_bar_bg);
		ll_home_train_info_bg = (LinearLayout) _view
				.findViewById(R.id.ll_home_train_info_bg);
		tv_home_train_info = (TextView) _view
				.findViewById(R.id.tv_home_train_info);
		iv_home_train_info_icon = (ImageView) _view
				.findViewById(R.id.iv_home_train_info_icon);

		vf_home_banner_image = (ViewFlow) _view
				.findViewById(R.id.vf_home_banner_image);
		cfid_home_banner_point = (CircleFlowIndicator) _view
				.findViewById(R.id.cfid_home_banner_point);

		im_home_generalize_first_entry = (ImageView) _view
				.findViewById(R.id.im_home_generalize_first_entry);
		im_home_generalize_second_entry = (ImageView) _view
				.findViewById(R.id.im_home_generalize_second_entry);
		im_home_generalize_third_entry = (ImageView) _view
				.findViewById(R.id.im_home_generalize_third_entry);
		im_home_generalize_fourth_entry = (ImageView) _view
				.findViewById(R.id.im_home_generalize_fourth_entry);

		im_home_meal_recommend_entry = (ImageView) _view
				.findViewById(R.id.im_home_meal_recommend_entry);

		gv_home_meal_list = (ShowAllGridView) _view
				.findViewById(R.id.gv_home_meal_list);
		ll_home_meal_list_empty = (LinearLayout) _view
				.findViewById(R.id.ll_home_meal_list_empty);
		iv_home_meal_train_num_empty = (ImageView) _view
				.findViewById(R.id.iv_home_meal_train_num_empty);

		rl_home_meal_list_action_bar_shop_car_hqp = (RelativeLayout) _view
				.findViewById(R.id.rl_home_meal_list_action_bar_shop_car_hqp);
		iv_home_meal_list_shop_car_buy = (ImageView) _view
				.findViewById(R.id.iv_home_meal_list_shop_car_buy);
		tv_home_meal_list_action_bar_goods_buy_num = (TextView) _view
				.findViewById(R.id.tv_home_meal_list_action_bar_goods_buy_num);
		rl_home_no_netconnection = (RelativeLayout) _view
				.findViewById(R.id.rl_home_no_netconnection);
		tv_home_meal_list_empty = (TextView) _view
				.findViewById(R.id.tv_home_meal_list_empty);
		iv_home_no_netconnection = (ImageView) _view
				.findViewById(R.id.iv_home_no_netconnection);
		// Gives the train bar focus when the view is built.
		ll_home_train_info_bg.setFocusable(true);
		ll_home_train_info_bg.setFocusableInTouchMode(true);
		ll_home_train_info_bg.requestFocus();
		ll_home_train_info_bg.requestFocusFromTouch();

		// The orientation of the meal list menu
		recycler_home_meal_list_classify = (RecyclerView) _view
				.findViewById(R.id.recycler_home_meal_list_classify);
		recycler_home_meal_list_classify.setHasFixedSize(true);
		LinearLayoutManager _layoutManager = new LinearLayoutManager(
				getActivity());
		// Set horizontal direction
		_layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		// Set a layout for RecyclerView
		recycler_home_meal_list_classify.setLayoutManager(_layoutManager);

		ll_home_meal_list_classify_copy = (LinearLayout) _view
				.findViewById(R.id.ll_home_meal_list_classify_copy);
		recycler_home_meal_list_classify_copy = (RecyclerView) _view
				.findViewById(R.id.recycler_home_meal_list_classify_copy);
		// Gets its own LinearLayoutManager, because a layout manager can be attached to only one
		// RecyclerView.
		recycler_home_meal_list_classify_copy.setHasFixedSize(true);
		LinearLayoutManager _layoutManager2 = new LinearLayoutManager(getActivity());
		_layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
		// 设置Recyclerview的布局方式为水平方向
		recycler_home_meal_list_classify_copy.setLayoutManager(_layoutManager2);
	}

	private void init() {
		mContext = getActivity();
		enterType = 0;
		// Runs after mContext is set, because it reads preferences and may clear the cart before
		// anything is shown.
		checkMealValid();
		// mutate() keeps the alpha change on this view's drawable only. The bar starts fully
		// transparent and onScroll makes it opaque.
		ll_home_train_bar_bg.getBackground().mutate().setAlpha(0);
		_fragmentManager = getActivity().getSupportFragmentManager();
		// A single dialog is shared by the three presenters. The category handler dismisses it
		// when no train is stored.
		_progressDialog = ProgressDialogUtils.createLineLoadingDialog(mContext,
				"");
		_imLoginPresenter = new IMLoginPresenter(mContext, _fragmentManager,
				_progressDialog);
		_imLoginPresenter.setHandler(_handler);
		_homePresenter = new HomePresenter(mContext, _fragmentManager,
				_progressDialog);
		_homePresenter.setHandler(_handler);
		_mealListClassifyAdapter = new MealListClassifyAdapter(mContext);
		_mealListPresenter = new MealListPresenter(mContext, _fragmentManager,
				_progressDialog);
		_mealListPresenter.setHandler(_handler);
		_mealListGoodsAdapter = new MealListGoodsAdapter(mContext);
		_mealListGoodsAdapter.setGoodsList(_goodsList);
		gv_home_meal_list.setAdapter(_mealListGoodsAdapter);
		// The banner request starts the chain: banners, then categories, then goods. With no
		// network only the no-connection panel shows, and its image retries this request.
		if (!noConnectionHint()) {
			_progressDialog.show();
			_homePresenter.getBanner("type", "002,003", "sysType", "1");
		}
	}
	
	/**
	 * When the stored train date is before today, as judged by DateUtil with "-" as separator, it
	 * empties the cart table and clears the stored train number and date. An empty date is left
	 * alone.
	 */
	private void checkMealValid( ) {
		String mTrainTime = SharedPHelper.getValue(mContext, "userinfo_cxfcsj");
		if ( !TextUtils.isEmpty( mTrainTime ) && !DateUtil.isEqualOrAfterToday( mTrainTime , "-" )) {
			DBManager mDbManager = DBManager.getInstance( mContext );
			mDbManager.cleanAllmealList();
			mDbManager.closeDB();
			
			SharedPHelper.putValue(mContext, "userinfo_cxcc", "");
			SharedPHelper.putValue(mContext, "userinfo_cxfcsj", "");
		}
	}
	
	/**
	 * enterType 5 goes to TrainInfoActivity when no train is chosen. Otherwise an IM login is
	 * requested with the stored train, and its FLAG_IM_LOGIN result joins the chat.
	 */
	private void loginIM() {
		enterType = 5;
		if ( forwardTrainInfo() ) {
			String trainNumber = SharedPHelper.getValue( mContext , "userinfo_cxcc" );
			String trainDate = SharedPHelper.getValue( mContext , "userinfo_cxfcsj" );
			_imLoginPresenter.getIMLoginInfo( trainNumber, trainDate );
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HomeFragment");
		// Runs first so the label and the cached train fields are current before goods are
		// reloaded.
		setTrainNumOrTime();
		DBManager _dbManager = DBManager.getInstance(mContext);
		_existList = _dbManager.queryAllGoodsBean();
		_dbManager.closeDB();
		String trainNumber = SharedPHelper.getValue(mContext, "userinfo_cxcc");
		// Goods are reloaded only when a train is stored and categories exist, because
		// getMealGoodsFromNet indexes Config.mealClassifyList by focusPosition. Before categories
		// load, the handler chain loads the goods instead.
		if ( !TextUtils.isEmpty( trainNumber ) && Config.mealClassifyList.size() > 0 ) {
			getMealGoodsFromNet(1);
		}
		updateBottomActionBar();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HomeFragment");
	}

	/**
	 * Returns true when there is no network, and as a side effect shows or hides the no-connection
	 * panel.
	 */
	private boolean noConnectionHint() {
		boolean noConnection = false;
		if (!StateUtil.isNetworkAvailable(mContext)) {
			rl_home_no_netconnection.setVisibility(View.VISIBLE);
			noConnection = true;
		} else {
			rl_home_no_netconnection.setVisibility(View.GONE);
		}
		return noConnection;
	}

	@SuppressLint("NewApi")
    private void setListener() {

		sv_home_body.setScrollListener(this);
		im_home_generalize_first_entry.setOnClickListener(this);
		im_home_generalize_second_entry.setOnClickListener(this);
		im_home_generalize_third_entry.setOnClickListener(this);
		im_home_generalize_fourth_entry.setOnClickListener(this);
		im_home_meal_recommend_entry.setOnClickListener(this);
		tv_home_train_info.setOnClickListener(this);
		ll_home_train_info_bg.setOnClickListener(this);

		ll_home_meal_list_empty.setOnClickListener(this);
		iv_home_meal_train_num_empty.setOnClickListener(this);
		iv_home_meal_list_shop_car_buy.setOnClickListener(this);
		rl_home_no_netconnection.setOnClickListener(this);
		iv_home_no_netconnection.setOnClickListener(this);
		gv_home_meal_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Opens the full meal list at the selected category, but only once a train is
				// chosen.
				if (forwardTrainInfo()) {
					Intent _intent = new Intent(mContext,
							MealListAcitivity.class);
					_intent.putExtra("position", focusPosition);
					startActivity(_intent);
				}
			}
		});
		_mealListClassifyAdapter
				.setmOnItemClickLitener(new MealListClassifyAdapter.OnItemClickLitener() {
					@Override
					public void onItemClick(View view, int position) {
						// Taps within 500 ms of the last accepted tap are ignored.
						if (!isTooFast()) {
							_mealListClassifyAdapter.setFocusPosition(position);
							_mealListClassifyAdapter.notifyDataSetChanged();
							recycler_home_meal_list_classify.scrollToPosition(position);
							recycler_home_meal_list_classify_copy
							.scrollToPosition(position);
							focusPosition = position;
							// Reloads page 1 for the newly selected category.
							getMealGoodsFromNet(1);
							// When the page is scrolled below the category bar, it jumps back to
							// the bar's top height so the new goods start in view.
							if (sv_home_body.getScrollY() > getResources()
									.getDimension(
											R.dimen.home_classify_top_height)) {
								sv_home_body.scrollTo(0, (int) getResources()
										.getDimension(
												R.dimen.home_classify_top_height));

							}
						}
					}
				});
		// Adds one unit of a goods item to the cart on each tap, capped by the item's stock.
		onItemClickListener = new MealListGoodsAdapter.OnItemClickListener() {

			Map<String, Object> _map = new HashMap<String, Object>();

			@Override
			public void onItemClicked(View convertView, int position,
					MealGoodsBean _mealGoods) {
				RelativeLayout rl_hqp = (RelativeLayout)convertView.findViewById(R.id.rl_item_grid_meal_shop_car_hqp);
				TextView buy_num = (TextView) convertView
						.findViewById(R.id.tv_item_grid_meal_shop_car_buy_num);
				//The database initialization
				DBManager _dbManager = DBManager.getInstance(mContext);
				// The current count comes from the item's own badge text, and an empty badge
				// counts as 0.
				int num = 0;
				if (buy_num.getText().toString() == null || ("").equals(buy_num.getText().toString())) {

					num = 0;
				} else {
					
					num = Integer.parseInt(buy_num.getText().toString());

				}
				if (!isTooFast()) {
					
					num++;
					// Example: with stock 3, a badge of "2" becomes 3, which is stored, and the
					// bar count goes up by one. A badge of "3" becomes 4, so the toast reports 3
					// left and num goes back to 3.
					if (num <= _mealGoods.getSurplus()) {
						_mealGoods.setGoodsBuyNumer(num);
						_dbManager.updateGoodsBeanCount(_mealGoods);
						// Parses the bar's count as an integer, which relies on
						// updateBottomActionBar having set it to "0" or to a total.
						int countOld = Integer
								.parseInt(tv_home_meal_list_action_bar_goods_buy_num
										.getText().toString());
						tv_home_meal_list_action_bar_goods_buy_num.setText(""
								+ (countOld + 1));
						setBottonActionBarStyle();
					} else {
						Toast.makeText(mContext,"此商品剩余库存只有" + (num - 1) + "份了!", Toast.LENGTH_SHORT).show();
						num--;
					}
					buy_num.setText("" + num);
					// Rereads the cart so the adapter sees the new count.
					_existList = _dbManager.queryAllGoodsBean();
					_mealListGoodsAdapter.setExistList(_existList);
					// The badge is hidden rather than removed, so the cell keeps its layout.
					if (num > 0) {
						//显示数量
						rl_hqp.setVisibility(View.VISIBLE);
					} else {
						//隐藏数量
						rl_hqp.setVisibility(View.INVISIBLE);
					}
					_dbManager.closeDB();
				}
			}
		};
		// Opens the detail page with the three ids from the tapped goods item.
		onConvertViewClickListener = new MealListGoodsAdapter.OnConvertViewClickListener() {

			@Override
			public void onItemClicked(MealGoodsBean _mealGoods) {
				Intent _intent = new Intent();
				_intent.putExtra("trainGoodsId", _mealGoods.getTrainGoodsId());
				_intent.putExtra("packageId", _mealGoods.getPackageId());
				_intent.putExtra("goodsId", _mealGoods.getGoodsId());
				_intent.setClass(mContext, MealDetailActivity.class);
				startActivity(_intent);
			}
		};
		_mealListGoodsAdapter.setOnItemClickLisener(onItemClickListener);
		_mealListGoodsAdapter
				.setOnConvertViewClickListener(onConvertViewClickListener);
	}

	/**
	 * Accepts a tap only when at least 500 ms have passed since the last accepted one. Example:
	 * accepted at 1000, a tap at 1300 (300 ms) is rejected and lastClickTime stays 1000, then a
	 * tap at 1600 (600 ms) is accepted. A gap of 0 or less is accepted. Classify taps and goods
	 * taps share this timer.
	 */
	private boolean isTooFast() {

		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {

			return true;
		}
		lastClickTime = time;
		return false;
	}

	@Override
	public void onScroll(int scrollY) {
		// Drawable alpha ranges from 0 to 255. A negative overscroll is clamped to 0, and from
		// 255 px of scroll on the bar stays opaque.
		ll_home_train_bar_bg.getBackground().mutate()
				.setAlpha(scrollY < 0 ? 0 : Math.min(scrollY, 255));
		// Past 90 px the bar is light, so the text and arrow turn black and the pill background is
		// removed. At 90 px or less they turn white on the pill.
		if (scrollY > 90) { // 如果滚动超过trainDate_icon的位置，要更改此数值与其匹配
			Drawable nav_up = getResources().getDrawable(
					R.mipmap.icon_small_slide); // 标题上箭头变成黑色
			tv_home_train_info.setTextColor(getResources().getColor(
					R.color.black));
			tv_home_train_info.setHintTextColor(getResources().getColor(
					R.color.black));
			ll_home_train_info_bg.setBackgroundResource(0);
			iv_home_train_info_icon.setImageDrawable(nav_up);
		} else {
			Drawable nav_up = getResources().getDrawable(
					R.mipmap.icon_small_normal); // 标题上箭头变成白色
			tv_home_train_info.setTextColor(getResources().getColor(
					R.color.white));
			tv_home_train_info.setHintTextColor(getResources().getColor(
					R.color.white));
			ll_home_train_info_bg.setBackgroundResource(R.drawable.bg_home_trainnum);
			iv_home_train_info_icon.setImageDrawable(nav_up);
		}
		// Reads the scroll view's own offset, not the scrollY argument, and shows the copied
		// category bar once that offset passes the real bar's top height.
		int reHeight = sv_home_body.getScrollY();
		if (reHeight > getResources().getDimension(
				R.dimen.home_classify_top_height)) {
			ll_home_meal_list_classify_copy.setVisibility(View.VISIBLE);
		} else {
			ll_home_meal_list_classify_copy.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Reused by several cases below. Some cases build a new Intent instead.
		Intent _intent = new Intent();
		switch (v.getId()) {

		case R.id.im_home_generalize_first_entry:// The H5 jump
			// forwardH5 returns false when it has already opened an ad page, or when the entry has
			// no ad. Each entry's own action only runs when the ad has a different open type.
			if ( forwardH5( 0 ) ) {
				// Hides the soft keyboard before the H5 page opens.
				InputMethodManager imm =  (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				_intent.setClass(mContext, SweepTicketHtmlAcitivity.class);
				mContext.startActivity(_intent);
			}
			break;
		case R.id.im_home_generalize_second_entry:
			if ( forwardH5( 1 )) {
				loginIM();
			}
			break;
		case R.id.im_home_generalize_third_entry:
			if ( forwardH5( 2 ) ) {
				
			}
			break;
		case R.id.im_home_generalize_fourth_entry:
			if ( forwardH5( 3 ) ) {
				
			} 
			break;

		// jump to menu page
		case R.id.im_home_meal_recommend_entry:
			// The catId comes from the type "1" category, and the page opens only if a train is
			// chosen.
			_intent = new Intent(mContext, MealRecommendListActivity.class);
			_intent.putExtra("catId", recommendClassifyBean.getCatId());
			if ( forwardTrainInfo() ) {
				mContext.startActivity(_intent);
			}
			break;
		case R.id.iv_home_meal_train_num_empty:
		// Opens train selection only while the train label is still empty.
		if (TextUtils.isEmpty(tv_home_train_info.getText())) {
			_intent.setClass(mContext, TrainInfoActivity.class);
			startActivity(_intent);
		} 
			break;
		case R.id.ll_home_train_info_bg:
		case R.id.tv_home_train_info:
			Intent _intent1 = new Intent(mContext, TrainInfoActivity.class);
			mContext.startActivity(_intent1);
			break;
		case R.id.iv_home_meal_list_shop_car_buy: {
			_intent = new Intent(mContext, MealConfirmActivity.class);
			startActivity(_intent);
		}

			break;

		case R.id.iv_home_no_netconnection: {
			// Retry: repeats init's banner request once the network is back.
			if (!noConnectionHint()) {
				_progressDialog.show();
				_homePresenter.getBanner("type", "002,003", "sysType", "1");
			}
		}
			break;

		default:
			break;
		}
	}
	
	/**
	 * This reads recommendADList at the given index, 0 to 3, one per entry image. An entry with
	 * no advert behind it (none loaded yet, or fewer than four sent) does nothing.
	 */
	private boolean forwardH5( int postion ) {
		if ( postion >= recommendADList.size() ) {
			return false;
		}
		// Open type "1" opens the advert URL in AdverActivity. Any other type leaves the action to
		// the caller.
		if ( "1".equals(recommendADList.get( postion ).getOpenType())) {
			Intent _intent = new Intent(mContext,AdverActivity.class);
			_intent.putExtra("url", recommendADList.get( postion ).getaUrl());
			mContext.startActivity(_intent);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The train label is empty until setTrainNumOrTime finds a stored date. An empty label sends
	 * the user to pick a train, with enterType saying where they came from, and returns false.
	 * Either way enterType goes back to 0, so it only tells of the tap that set it.
	 */
	private boolean forwardTrainInfo() {
		if (TextUtils.isEmpty(tv_home_train_info.getText())) {
			Intent _intent = new Intent();
			_intent.putExtra("enterType", enterType);
			enterType = 0;
			_intent.setClass(mContext, TrainInfoActivity.class);
			startActivity(_intent);
			return false;
		} else {
			enterType = 0;
			return true;
		}
	}

	/**
	 * Handles the results the presenters send through _handler, one case per msg.what flag.
	 */
	private class MyHandler extends Handler {

		private List<MealGoodsBean> _mediumList;

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MealListPresenter.FLAG_CLASSIFY:
				ArrayList<ClassifyBean> dataList = (ArrayList<ClassifyBean>) msg.obj;
				// An empty category result leaves the previous static list and the UI unchanged.
				if (dataList.size() > 0) {
				    // Config.mealClassifyList is static, so other screens see the new list. Type
				    // "0" entries become tabs, type "1" becomes the recommend entry, and other
				    // types are dropped.
				    Config.mealClassifyList = new ArrayList<ClassifyBean>();
					for (int i = 0; i < dataList.size(); i++) {
						ClassifyBean mClassifyBean = dataList.get(i);
						if ("0".equals(mClassifyBean.getType())) {
						    Config.mealClassifyList.add(mClassifyBean);
						} else if ("1".equals(mClassifyBean.getType())) {
							recommendClassifyBean = mClassifyBean;
						}
					}
					_mealListClassifyAdapter.setClassifyList(Config.mealClassifyList);
					_mealListClassifyAdapter.setFocusPosition(focusPosition);

					// Both bars share one adapter, so focus and data changes show in both.
					recycler_home_meal_list_classify
							.setAdapter(_mealListClassifyAdapter);

					recycler_home_meal_list_classify_copy
							.setAdapter(_mealListClassifyAdapter);

					ImageLoader.getInstance().displayImage(
							recommendClassifyBean.getImage(),
							im_home_meal_recommend_entry);

					// trainNumber holds whatever setTrainNumOrTime or an earlier goods request
					// cached. With no train, the dialog is closed and the first-run mask is posted
					// one second later.
					if (!TextUtils.isEmpty(trainNumber)) {
						iv_home_meal_train_num_empty.setVisibility(View.GONE);
						getMealGoodsFromNet(1);
					} else {
						iv_home_meal_train_num_empty.setVisibility(View.VISIBLE);
						if (_progressDialog != null) {
							_progressDialog.dismiss();
						}
						// 延迟一秒弹出mask
						new Handler().postDelayed(new Runnable(){
				             @Override
				             public void run() {
				                 isShowMask();
				              }
						}, 1000);
					}

				}
				break;
			case HomePresenter.FLAG_BANNER:

				List<AdverBean> mAdverList = (List<AdverBean>) msg.obj;
				int len = mAdverList.size();
				// A repeated load replaces the adverts of the one before.
				bannerADList.clear();
				recommendADList.clear();
				for (int i = 0; i < len; i++) {
					AdverBean _adverBean = mAdverList.get(i);
					if ("002".equals(_adverBean.getType())) {
						bannerADList.add(_adverBean);
					} else if ("003".equals(_adverBean.getType())) {
						recommendADList.add(_adverBean);
					}
				}
				// Auto-play starts only with two or more banners. One banner stays still, and none
				// shows the default image.
				if ( bannerADList.size() != 0 ) {
					vf_home_banner_image
							.setFlowIndicator(cfid_home_banner_point);
					vf_home_banner_image.setTimeSpan(4500);
					vf_home_banner_image.setSelection(bannerADList.size() * 1000); // 设置初始位置
					if (bannerADList.size() > 1) {
						vf_home_banner_image.startAutoFlowTimer(); // 启动自动播放
					} else {
						vf_home_banner_image.stopAutoFlowTimer();

					}
					BannerImageAdapter _bannerImageAdapter = new BannerImageAdapter(
							mContext, bannerADList);
					_bannerImageAdapter.setForWardFlag(1);// 设置需要跳转的页面
					vf_home_banner_image.setAdapter(_bannerImageAdapter);
					vf_home_banner_image.setmSideBuffer(bannerADList.size());
				} else {
					vf_home_banner_image
							.setBackgroundResource(R.mipmap.banner_default);
				}

				if (recommendADList.size() > 0) {
					// Entries fill in order, one per "003" advert; an entry past the last advert
					// keeps no image.
					ImageView[] entries = {im_home_generalize_first_entry, im_home_generalize_second_entry,
							im_home_generalize_third_entry, im_home_generalize_fourth_entry};
					for (int i = 0; i < entries.length && i < recommendADList.size(); i++) {
						ImageLoader.getInstance().displayImage(
								recommendADList.get(i).getTopImage(),
								entries[i]);
					}
				} else {
					// With no "003" adverts all four entries are disabled.
					im_home_generalize_first_entry.setEnabled(false);
					im_home_generalize_second_entry.setEnabled(false);
					im_home_generalize_third_entry.setEnabled(false);
					im_home_generalize_fourth_entry.setEnabled(false);
				}
				// After banners, a new MealListPresenter on the same handler requests categories
				// with code "10", and the result comes back as FLAG_CLASSIFY.
				MealListPresenter mMealListPresenter = new MealListPresenter(
						mContext, _fragmentManager, _progressDialog);
				mMealListPresenter.setHandler(_handler);
				mMealListPresenter
						.getClassify("code", "10");
				break;
			case IMLoginPresenter.FLAG_IM_LOGIN:
				// After IM login succeeds, joins the chat whose id is in Config.chatId.
				_imLoginPresenter.addChat( Config.chatId );
				break;
			case MealListPresenter.FLAG_MEAL_GOODS:
				MealParseBean mealParse = (MealParseBean) msg.obj;
				// Replaces the grid contents, and the empty panel shows when the page has no
				// goods.
				_goodsList = mealParse.getDataList();
				if (_goodsList.size() > 0) {
					ll_home_meal_list_empty.setVisibility(View.GONE);
				} else {
					ll_home_meal_list_empty.setVisibility(View.VISIBLE);
				}
				_mealListGoodsAdapter.setGoodsList(_goodsList);
				_mealListGoodsAdapter.setExistList(_existList);
				_mealListGoodsAdapter.notifyDataSetChanged();
				break;
			case MealListPresenter.FLAG_MEAL_GOODS_FAIL:
				// On failure the grid is emptied and the presenter's message is shown in the empty
				// panel.
				String message = (String) msg.obj;
				_goodsList = new ArrayList<MealGoodsBean>();
				_mealListGoodsAdapter.setGoodsList(_goodsList);
				_mealListGoodsAdapter.notifyDataSetChanged();
				tv_home_meal_list_empty.setText(message);
				ll_home_meal_list_empty.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		
		/**
		 * Shows the mask only the first time: it stores "main_mask" = "1" and posts a BusEventMsg
		 * with id 6 on the default EventBus.
		 */
		private void isShowMask() {
			if (!"1".equals(SharedPHelper.getValue(mContext, "main_mask"))) {
				// 第二次进来不显示
				SharedPHelper.putValue(mContext, "main_mask", "1");
				BusEventMsg bem = new BusEventMsg();
				bem.setId(6);
				EventBus.getDefault().post(bem);
			}
		}
	}

	/**
	 * Builds the label from the stored date in year-month-day form, with parts 1 and 2 as month
	 * and day, as number, two spaces, "M月D日发车". With no stored date the label keeps its previous
	 * text.
	 */
	private void setTrainNumOrTime() {
		trainTime = SharedPHelper.getValue(mContext, "userinfo_cxfcsj");
		trainNumber = SharedPHelper.getValue(mContext, "userinfo_cxcc");
		String time = "";
		if (null != trainTime && !"".equals(trainTime)) {
			String[] tp = trainTime.split("-");
			// Needs at least three "-" separated parts.
			time = tp[1] + "月" + tp[2] + "日";
		}
		if (null != time && !"".equals(time)) {
			tv_home_train_info.setText(trainNumber + "  " + time + "发车");
			iv_home_meal_train_num_empty.setVisibility(View.GONE);

		}
	}

	/**
	 * set the button the style
	 */
	private void setBottonActionBarStyle() {

		// A cart with goods shows the count badge and the full cart icon, and makes the icon
		// clickable.
		rl_home_meal_list_action_bar_shop_car_hqp.setVisibility(View.VISIBLE);
		iv_home_meal_list_shop_car_buy.setImageResource((R.mipmap.pic_shop_car_have));
		iv_home_meal_list_shop_car_buy.setClickable(true);
	}

	/**
	 * shows the number of stored goods on the cart button, or 0 and the
	 * locked button style when there are none
	 */
	private void updateBottomActionBar() {
		// Sums the stored counts for the bar. Example: two rows with counts 2 and 3 show "5". An
		// empty cart shows "0" and locks the button.
		DBManager _dbManager = DBManager.getInstance(mContext);

		List<MealGoodsBean> _existList = _dbManager.queryAllGoodsBean();
		if (_existList.size() != 0) {
			Double allPrice = 0.0;
			int allNum = 0;
			for (int i = 0; i < _existList.size(); i++) {

				Double price = Double.parseDouble(_existList.get(i)
						.getShopPrice());
				Double num = Double.parseDouble(""
						+ _existList.get(i).getGoodsBuyNumer());
				allPrice = ArithUtil.add(ArithUtil.mul(price, num), allPrice);
				// The count is a Double, and the compound assignment casts it back to int.
				allNum += num;
			}
			tv_home_meal_list_action_bar_goods_buy_num.setText("" + allNum);
			setBottonActionBarStyle();
		} else {
			tv_home_meal_list_action_bar_goods_buy_num.setText("0");
			revertButtonActionBarStyle();
		}
		_dbManager.closeDB();
	}

	/**
	 * set button's style restore,this button will be lock
	 */
	private void revertButtonActionBarStyle() {
		rl_home_meal_list_action_bar_shop_car_hqp.setVisibility(View.INVISIBLE);
		iv_home_meal_list_shop_car_buy.setImageResource((R.mipmap.pic_shop_car_no));
		iv_home_meal_list_shop_car_buy.setClickable(false);
	}

	/**
	 * When the train label is empty it shows a dialog that closes on its negative button and
	 * returns true. Otherwise it shows nothing and returns false.
	 */
	public boolean isShowDialog() {

		CustomDialog.Builder customBuilder;
		boolean shown;
		if (tv_home_train_info.getText().toString().equals("")
				|| tv_home_train_info.getText().toString() == null) {

			customBuilder = new CustomDialog.Builder(mContext);
			customBuilder
					.setTitle("df")

					.setNegativeButton("a",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			dialog = customBuilder.create();
			dialog.show();
			shown = true;
		} else {
			shown = false;
		}
		return shown;
	}
	
	/**
	 * Does nothing without network. Otherwise it rereads the stored train and requests the given
	 * page of the selected category, or opens train selection when either value is empty.
	 * Config.mealClassifyList must have an entry at focusPosition.
	 */
	public void getMealGoodsFromNet(int page) {
		if(!noConnectionHint()){
			trainTime = SharedPHelper.getValue(mContext, "userinfo_cxfcsj");
			trainNumber = SharedPHelper.getValue(mContext, "userinfo_cxcc");

			// The adapter keeps showing its old list until a result handler hands it a new one.
			_goodsList = new ArrayList<MealGoodsBean>();

			// 避免极端情况下情况下，未选车次信息时就加载这个方法
			if (null != trainNumber && null != trainTime && !trainNumber.equals("") && !trainTime.equals("")) {
				_mealListPresenter.getMealGoods("trainNumber", trainNumber,
						"startDate", trainTime, "catId",
						Config.mealClassifyList.get(focusPosition).getCatId(), "pageNo", page, "pageSize", pageSize);
			} else {
				Intent _intent1 = new Intent();
				_intent1.setClass(mContext, TrainInfoActivity.class);
				mContext.startActivity(_intent1);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the shared dialog with the view and drops the reference.
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

}
