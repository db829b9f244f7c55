/*
 * Shows a paged list of recommended meal goods for one category on the user's saved train and
 * date, and lets the user add items to a cart kept in a local database. onCreate builds the views,
 * then the listeners, then the data; initData hands a Handler to the presenter, whose results come
 * back as messages that handleMessage appends to _goodsList and passes to the adapter. The plus
 * button raises one item's stored count, capped by its surplus, and updates the bottom bar's total
 * and count in place, while onResume recomputes that bar from every cart row in the database.
 * Pull-down restarts from page 1, and pull-up asks for the next page until the presenter's last
 * parsed total page is reached.
 */
package com.selterex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selterex.R;
import com.selterex.adapter.RecommendListGoodsAdapter;
import com.selterex.bean.MealGoodsBean;
import com.selterex.bean.forparse.MealParseBean;
import com.selterex.db.DBManager;
import com.selterex.presenter.MealListPresenter;
import com.selterex.utils.ArithUtil;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.widget.CustomTitle;

import java.util.ArrayList;
import java.util.List;

//推荐列表的商品列表
public class MealRecommendListActivity extends BaseActivity {
    private CustomTitle ct_recommend_list_navigation_bar;                           //顶部bar
    private PullToRefreshListView ptrl_recommend_list_listview;                     //listview
    private LinearLayout ll_meal_list_no_data;
    private TextView tv_meal_list_no_data;
    private RecommendListGoodsAdapter _recommendListGoodsAdapter;
    private RecommendListGoodsAdapter.OnConvertViewClickListener onConvertViewClickListener;//跳转到详情
    private RecommendListGoodsAdapter.OnItemClickListener onItemClickListener;      //＋－
    private FragmentManager _fragmentManager;                                       //activity相关
    private MealListPresenter _mealListPresenter;                                   //请求网络的关键
    /**
     * pageNo is the page last requested, pageSize stays at 10, and catId stays -1 until initData
     * reads it from the intent.
     */
    private int pageNo = 1, pageSize = 10, catId = -1;                  //网络请求的参数
    /**
     * Read from SharedPHelper in initData; if either is null or empty, getMealGoodsFromNet sends
     * no request.
     */
    private String trainNmber, trainTime;                               //列车级编号和时间，在别处保存下来了。
    /**
     * _goodsList collects every loaded page, _mediumList holds the latest page, and _existList
     * holds the cart rows last read from the database.
     */
    public List<MealGoodsBean> _goodsList, _mediumList, _existList;     //商品列表，备用列表，已经被购买的商品列表
    private ImageView iv_recommend_list_shop_car_buy;
    private RelativeLayout rl_recommend_list_action_bar_shop_car_hqp;
    private TextView tv_recommend_list_action_bar_goods_buy_num,                    //底部bar
            tv_recommend_list_action_bar_price;
    private Button btn_recommend_list_action_bar_balance;                           //底部bar结算

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_list);
        // initListener must run before initData, because initData hands the two adapter listener
        // fields to the adapter; in the other order the adapter would get null.
        initView();
        initListener();
        initData();
    }

    //视图的初始化
    private void initView() {
        ct_recommend_list_navigation_bar = (CustomTitle) findViewById(R.id.ct_recommend_list_navigation_bar);
        ptrl_recommend_list_listview = (PullToRefreshListView) findViewById(R.id.ptrl_recommend_list_listview);
        ll_meal_list_no_data = (LinearLayout) findViewById(R.id.ll_meal_list_no_data);                                               //没有信息的时候展示
        tv_meal_list_no_data = (TextView) findViewById(R.id.tv_meal_list_no_data);
        iv_recommend_list_shop_car_buy = (ImageView) findViewById(R.id.iv_recommend_list_shop_car_buy);                              //这五个是底部actionbar
        tv_recommend_list_action_bar_price = (TextView) findViewById(R.id.tv_recommend_list_action_bar_price);
        btn_recommend_list_action_bar_balance = (Button) findViewById(R.id.btn_recommend_list_action_bar_balance);
        rl_recommend_list_action_bar_shop_car_hqp = (RelativeLayout) findViewById(R.id.rl_recommend_list_action_bar_shop_car_hqp);
        tv_recommend_list_action_bar_goods_buy_num = (TextView) findViewById(R.id.tv_recommend_list_action_bar_goods_buy_num);
    }

    //数据的初始化
    private void initData() {
        //*******************activitycontext相关部分*************************************************************
        _fragmentManager = getSupportFragmentManager();
        //初始化进度环
        _progressDialog = ProgressDialogUtils.createLineLoadingDialog(this, "");
        _mealListPresenter = new MealListPresenter(this, _fragmentManager, _progressDialog);
        // The handler is set before the first request so that its results reach handleMessage.
        _mealListPresenter.setHandler(_handler);
        //获取保存在本地的列车和时间
        trainTime = SharedPHelper.getValue(MealRecommendListActivity.this, "userinfo_cxfcsj");
        trainNmber = SharedPHelper.getValue(MealRecommendListActivity.this, "userinfo_cxcc");
        //设置底部几个控件
        btn_recommend_list_action_bar_balance.setClickable(false);
        //设置顶部bar标题
        ct_recommend_list_navigation_bar.setTitleValue("推荐列表");
        //*******************商品列表的相关部分设置************************************************************************
        _goodsList = new ArrayList<>();
        _recommendListGoodsAdapter = new RecommendListGoodsAdapter(MealRecommendListActivity.this);
        _recommendListGoodsAdapter.setGoodslist(_goodsList);
        // Both listener fields were already filled by initListener, which onCreate calls first.
        _recommendListGoodsAdapter.setOnConvertViewClickListener(onConvertViewClickListener);
        _recommendListGoodsAdapter.setOnItemClickLisener(onItemClickListener);
        ptrl_recommend_list_listview.setAdapter(_recommendListGoodsAdapter);
        // Pulling stays off until a non-empty page arrives, and handleMessage then switches it to
        // BOTH.
        ptrl_recommend_list_listview.setMode(PullToRefreshBase.Mode.DISABLED);
        //**********************************************************************************************************
        Intent _intent = getIntent();
        // Without a category the screen closes before any request is made; a non-numeric value
        // would make parseInt below throw NumberFormatException.
        if (_intent.getStringExtra("catId") == null) {
            Toast.makeText(MealRecommendListActivity.this, "获取推荐分类失败，请重新进入", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        catId = Integer.parseInt(_intent.getStringExtra("catId"));
        getMealGoodsFromNet(1);
    }

    private void initListener() {
        //*Title相关******************************************************************************************
        ct_recommend_list_navigation_bar.setLeftButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //商品列表的跳转
        onConvertViewClickListener = new RecommendListGoodsAdapter.OnConvertViewClickListener() {
            @Override
            public void onItemClicked(MealGoodsBean _mealGoods) {
                // The detail screen gets the three ids taken from the tapped goods bean.
                Intent _intent = new Intent();
                _intent.putExtra("trainGoodsId", _mealGoods.getTrainGoodsId());
                _intent.putExtra("packageId", _mealGoods.getPackageId());
                _intent.putExtra("goodsId", _mealGoods.getGoodsId());
                _intent.setClass(MealRecommendListActivity.this, MealDetailActivity.class);
                startActivity(_intent);
            }
        };
        //*+-按钮的点击逻辑**********************************************************************************************************************************************
        onItemClickListener = new RecommendListGoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View convertView, int position, MealGoodsBean _mealGoods) {
                //获取当前所点击的这一项的界面项目
                RelativeLayout rl_hqp = (RelativeLayout) convertView.findViewById(R.id.rl_item_recommend_list_shop_car_hqp);
                TextView buy_num = (TextView) convertView.findViewById(R.id.tv_item_recommend_list_shop_car_buy_num);
                DBManager _dbManager = DBManager.getInstance(MealRecommendListActivity.this);

                // The current count is read from the row's label, and an empty label counts as 0.
                int num = 0;
                //设置购买数量
                if (buy_num.getText().toString() != null && !"".equals(buy_num.getText().toString())) {
                    num = Integer.parseInt(buy_num.getText().toString());
                }
                // A tap within 500 ms of the last accepted tap is ignored completely, with no
                // database or view change.
                if (!isTooFast()) {
                    num++;
                    // Example: surplus 3 and the label shows 3, so num becomes 4 and fails this
                    // check; the toast says only 3 are left, num drops back to 3 and the label
                    // keeps 3.
                    if (num <= _mealGoods.getSurplus()) {
                        _mealGoods.setGoodsBuyNumer(num);
                        _dbManager.updateGoodsBeanCount(_mealGoods);
                        // The bottom count is raised by one from its current text, not recomputed
                        // from the database; onResume does the full recount.
                        tv_recommend_list_action_bar_goods_buy_num.setText("" + (Integer.parseInt(tv_recommend_list_action_bar_goods_buy_num.getText().toString()) + 1));
                        // The placeholder text means the bar shows an empty cart, so the total
                        // starts at this item's price.
                        if (tv_recommend_list_action_bar_price.getText().toString().equals("您还没有选择商品哦")) {
                            tv_recommend_list_action_bar_price.setText("¥" + _mealGoods.getShopPrice());
                        } else {
                            // substring(1) drops the leading ¥, so "¥12.5" parses as 12.5, and
                            // this item's price is then added through ArithUtil.add.
                            Double allPrice = Double.parseDouble(tv_recommend_list_action_bar_price.getText().toString().substring(1, tv_recommend_list_action_bar_price.getText().toString().length()));
                            allPrice = ArithUtil.add(allPrice, Double.parseDouble(_mealGoods.getShopPrice()));
                            tv_recommend_list_action_bar_price.setText("¥" + allPrice);
                        }
                        setBottonActionBarStyle();
                    } else {
                        Toast.makeText(MealRecommendListActivity.this, "此商品剩余库存只有" + (num - 1) + "份了!", Toast.LENGTH_SHORT).show();
                        num--;
                    }
                    // The label is written in both branches, so a rejected add shows the previous
                    // count again.
                    buy_num.setText("" + num);
                    // The adapter's cart snapshot is refreshed so that rebuilt rows show the
                    // stored counts; this row's views are set directly, so no notifyDataSetChanged
                    // is needed.
                    _existList = _dbManager.queryAllGoodsBean();
                    _recommendListGoodsAdapter.setExistList(_existList);
                    if (num > 0) {
                        rl_hqp.setVisibility(View.VISIBLE);
                    } else {
                        rl_hqp.setVisibility(View.INVISIBLE);
                    }
                    // Each use of the database here opens through getInstance and ends with
                    // closeDB.
                    _dbManager.closeDB();
                }
            }
        };
        //*************************************************************************************************************

        ptrl_recommend_list_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page and the list are reset, but the new empty list reaches the adapter only
                // when handleMessage calls setGoodslist with the first page.
                pageNo = 1;
                _goodsList = new ArrayList<MealGoodsBean>();
                getMealGoodsFromNet(pageNo);
                // The spinner stops after a fixed second, whether or not the request has returned.
                ptrl_recommend_list_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrl_recommend_list_listview.onRefreshComplete();
                        Toast.makeText(MealRecommendListActivity.this, "已刷新!", Toast.LENGTH_SHORT).show();
                    }
                }, 1000);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Nothing is paged until the presenter has parsed at least one result.
                if (_mealListPresenter.getMealParseBean() != null) {
                    pageNo++;
                    // Example: totalPage 2 and pageNo 2, so a pull-up makes pageNo 3, which is
                    // above 2, so a toast shows and no request is sent.
                    if (pageNo <= _mealListPresenter.getMealParseBean().getPage().getTotalPage()) {
                        getMealGoodsFromNet(pageNo);
                    } else {
                        Toast.makeText(MealRecommendListActivity.this, "已经是全部的商品了!", Toast.LENGTH_SHORT).show();
                    }
                }
                ptrl_recommend_list_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrl_recommend_list_listview.onRefreshComplete();
                    }
                }, 1000);
            }
        });
        //*底部Actionbar结算按钮，登录后进入确认订单*******************************************
        btn_recommend_list_action_bar_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order confirmation screen opens only when checkLogin returns true.
                if (checkLogin()) {
                    Intent _intent = new Intent();
                    _intent.setClass(MealRecommendListActivity.this, MealConfirmActivity.class);
                    startActivity(_intent);
                }
            }
        });
    }


    /**
     * A Handler built with no looper uses the looper of the thread that constructs the activity,
     * so presenter results are handled on that thread and may touch views.
     */
    public Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MealListPresenter.FLAG_MEAL_GOODS:
                    MealParseBean mealParse = (MealParseBean) msg.obj;
                    // A null result does nothing, so the list and the no-data view stay as they
                    // were.
                    if (mealParse == null || mealParse.equals("")) {

                    } else {
                        // An empty page, even a later one, turns pulling off and shows the no-data
                        // view over the list.
                        if (mealParse.getDataList() == null || mealParse.getDataList().size() == 0) {
                            ptrl_recommend_list_listview.setMode(PullToRefreshBase.Mode.DISABLED);
                            ll_meal_list_no_data.setVisibility(View.VISIBLE);
                        } else {
                            ptrl_recommend_list_listview.setMode(PullToRefreshBase.Mode.BOTH);
                            ll_meal_list_no_data.setVisibility(View.GONE);
                            DBManager _manager = DBManager.getInstance(MealRecommendListActivity.this);
                            // This local list hides the _existList field, which stays unchanged
                            // here.
                            List<MealGoodsBean> _existList = _manager.queryAllGoodsBean();
                            _recommendListGoodsAdapter.setExistList(_existList);
                            _mediumList = mealParse.getDataList();
                            // Pages are added in the order their messages arrive, after whatever
                            // _goodsList already holds.
                            _goodsList.addAll(_mediumList);
                            _recommendListGoodsAdapter.setGoodslist(_goodsList);
                            _recommendListGoodsAdapter.notifyDataSetChanged();
                            _manager.closeDB();
                        }
                    }
                    break;
                // On failure the no-data view shows the message text the presenter sent in
                // msg.obj.
                case MealListPresenter.FLAG_MEAL_GOODS_FAIL:
                    ptrl_recommend_list_listview.setMode(PullToRefreshBase.Mode.DISABLED);
                    tv_meal_list_no_data.setText(msg.obj.toString());
                    ll_meal_list_no_data.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The bar and the row counts are rebuilt from the database each time the screen comes
        // back, so cart changes made on other screens show here.
        updateBottomActionBar();
        if (_recommendListGoodsAdapter != null) {
            DBManager _dbManager = DBManager.getInstance(this);
            List<MealGoodsBean> _existList = _dbManager.queryAllGoodsBean();
            _recommendListGoodsAdapter.setExistList(_existList);
            _recommendListGoodsAdapter.notifyDataSetChanged();
            _dbManager.closeDB();
        }
    }


    //获取套餐商品
    public void getMealGoodsFromNet(int page) {
        // With no saved train or date the request is skipped and no progress dialog is shown.
        if (trainNmber == null || trainTime == null || trainNmber.equals("") || trainTime.equals("")) {
            return;
        }
        _progressDialog.show();
        // The parameters are passed as alternating name and value pairs.
        _mealListPresenter.getMealGoods("trainNumber", trainNmber, "startDate", trainTime, "catId", catId, "pageNo", page, "pageSize", pageSize);
    }

    //首次添加来设置底部的样式
    private void setBottonActionBarStyle() {
        // Marks the cart as non-empty in the bottom bar and makes checkout clickable.
        rl_recommend_list_action_bar_shop_car_hqp.setVisibility(View.VISIBLE);
        int _color = getResources().getColor(R.color.common_main_color);
        tv_recommend_list_action_bar_price.setTextColor(_color);
        iv_recommend_list_shop_car_buy.setImageResource(R.mipmap.pic_shop_car_have);
        btn_recommend_list_action_bar_balance.setClickable(true);
        btn_recommend_list_action_bar_balance.setBackgroundColor(_color);
        btn_recommend_list_action_bar_balance.setTextColor(Color.WHITE);
        tv_recommend_list_action_bar_price.setTextSize(20f);
    }

    //更新底部的信息显示
    private void updateBottomActionBar() {
        DBManager _dbManager = DBManager.getInstance(this);
        List<MealGoodsBean> _existList = _dbManager.queryAllGoodsBean();
        // A null query result leaves the bar unchanged.
        if (_existList != null) {
            if (_existList.size() != 0) {
                Double allPrice = 0.00;
                int allNum = 0;
                // The total adds price times count for every cart row through ArithUtil, and
                // allNum adds the counts, so rows with counts 2 and 1 give 3.
                for (int i = 0; i < _existList.size(); i++) {
                    Double price = Double.parseDouble(_existList.get(i).getShopPrice());
                    Double num = Double.parseDouble(_existList.get(i).getGoodsBuyNumer() + "");
                    allPrice = ArithUtil.add(ArithUtil.mul(price, num), allPrice);
                    allNum += num;
                }
                tv_recommend_list_action_bar_price.setText("¥" + allPrice);
                tv_recommend_list_action_bar_goods_buy_num.setText("" + allNum);
                setBottonActionBarStyle();
            } else {
                // This exact placeholder is what the plus-button handler checks to start a fresh
                // total.
                tv_recommend_list_action_bar_price.setText("您还没有选择商品哦");
                tv_recommend_list_action_bar_goods_buy_num.setText("0");
                revertButtonActionBarStyle();
            }
            _dbManager.closeDB();
        }
    }

    //将底部信息还原样式
    private void revertButtonActionBarStyle() {
        rl_recommend_list_action_bar_shop_car_hqp.setVisibility(View.INVISIBLE);
        // Grey marks an empty cart, and checkout becomes unclickable again.
        int _color = Color.parseColor("#c1c1c1");
        tv_recommend_list_action_bar_price.setTextColor(_color);
        iv_recommend_list_shop_car_buy.setImageResource(R.mipmap.pic_shop_car_no);
        btn_recommend_list_action_bar_balance.setClickable(false);
        btn_recommend_list_action_bar_balance.setBackgroundColor(_color);
        btn_recommend_list_action_bar_balance.setTextColor(Color.WHITE);
        tv_recommend_list_action_bar_price.setTextSize(14F);
    }

    //防止高速连续点击
    private long lastClickTime;

    private boolean isTooFast() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Example: an accepted tap at t and another at t+300 gives 300, so it is rejected and
        // lastClickTime stays t; a tap at t+600 is then accepted. A gap of zero or less, such as
        // after a clock change, is accepted.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
