/*
 * Shows one meal item's details and lets the user add it, or recommended items, to a cart kept in
 * a local database through DBManager. init sends a detail request through MealListPresenter, and
 * the result comes back to _handler as a message, which calls initData to fill the views. initData
 * then asks for a recommendation list, whose result fills the grid adapter and attaches the two
 * item listeners. Add clicks are debounced, capped by the item's stock, saved to the database, and
 * added to the bottom bar's total using the text it already shows, while onResume and initData
 * recount that total from the database. The scroll listener fades the title bar in as the page
 * scrolls down.
 */
package com.selterex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selterex.R;
import com.selterex.adapter.MealDetailBannerImageAdapter;
import com.selterex.adapter.MealListGoodsAdapter;
import com.selterex.bean.ImageBean;
import com.selterex.bean.MealGoodsBean;
import com.selterex.bean.forparse.MealParseBean;
import com.selterex.db.DBManager;
import com.selterex.presenter.MealListPresenter;
import com.selterex.utils.ArithUtil;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.widget.CircleFlowIndicator;
import com.selterex.widget.CustomTitle;
import com.selterex.widget.ListenerIntoScrollView;
import com.selterex.widget.ShowAllGridView;
import com.selterex.widget.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the submit button and as the scroll listener for the body, which
 * drives the title bar's look.
 */
public class MealDetailActivity extends BaseActivity implements View.OnClickListener, ListenerIntoScrollView.OnScrollListener {

    private CustomTitle customTitle;

    private RelativeLayout view_common_top;
    private TextView tv_title_divide;

    private ListenerIntoScrollView sv_home_body;

    private ViewFlow vf_meal_detail_image;
    private CircleFlowIndicator cfid_meal_detail_image_point;
    private TextView tv_meal_detail_residue;
    private TextView tv_meal_detail_name;
    private TextView tv_meal_detail_particular;
    private TextView tv_meal_detail_complete_price;
    private TextView tv_meal_detail_cost_price;
    private TextView tv_meal_detail_add_cart_count;
    private ImageView iv_meal_detail_add_cart;
    private RelativeLayout rl_meal_detail_add_cart_count;
    private WebView wv_meal_detail_particulars;
    private ShowAllGridView gv_meal_detail_recommend_list;
    private TextView tv_meal_detail_total_price;
    private TextView tv_meal_detail_submit;
    private RelativeLayout rl_meal_detail_cart_count;
    private ImageView iv_meal_detail_cart_btn;
    private TextView tv_meal_detail_cart_count;

    /**
     * The item on screen. It is set only in _handler when a detail message arrives, so it is null
     * until the first response, and a tap on a recommended item replaces it.
     */
    private MealGoodsBean _mealGoods;

    /**
     * Sends the detail and recommendation requests and posts their results to _handler under its
     * FLAG_ codes.
     */
    private MealListPresenter _mealListPresenter;

    private MealListGoodsAdapter _mealListGoodsAdapter;
    /**
     * Both listeners are built in setListener but are given to the adapter only when
     * recommendation data arrives in _handler.
     */
    private MealListGoodsAdapter.OnConvertViewClickListener onConvertViewClickListener;
    public MealListGoodsAdapter.OnItemClickListener onItemClickListener;

    /**
     * Snapshot of the cart rows from the database, refreshed after each change and handed to the
     * grid adapter.
     */
    private List<MealGoodsBean> _existList;
    private DBManager _dbManager;

    private FragmentManager _fragmentManager;

    /**
     * Time of the last accepted add click. The main add button and the grid items share it, so a
     * fast click on either one is ignored.
     */
    private long lastClickTime;

    /**
     * Both are read from SharedPHelper in init, sent with each detail request, and must be
     * non-empty for the recommendation request.
     */
    private String trainTime;
    private String trainNmber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_detail);
        // initView must run first, because init and setListener use the views it looks up.
        initView();
        init();
    }

    private void initView() {
        customTitle = (CustomTitle) findViewById(R.id.custom_title);
        // This starting state matches the scrollY == 0 branch of onScroll: the overlay back icon
        // shows and the title is hidden.
        customTitle.getRightBtn().setVisibility(View.INVISIBLE);
        customTitle.getLeftBtn().setVisibility(View.VISIBLE);
        customTitle.getLeftBtn().setImageResource(R.mipmap.img_meal_detial_left_back);
        customTitle.getTitle().setVisibility(View.INVISIBLE);


        view_common_top = (RelativeLayout) findViewById(R.id.title_common_top);
        tv_title_divide = (TextView) findViewById(R.id.tv_title_divide);

        // mutate() gives this view its own drawable state, so changing its alpha does not change
        // other views that use the same background resource.
        view_common_top.getBackground().mutate().setAlpha(0);//0~255透明度值
        tv_title_divide.getBackground().mutate().setAlpha(0);//0~255透明度值

        sv_home_body = (ListenerIntoScrollView) findViewById(R.id.sv_home_body);

        vf_meal_detail_image = (ViewFlow) findViewById(R.id.vf_meal_detail_image);
        cfid_meal_detail_image_point = (CircleFlowIndicator) findViewById(R.id.cfid_meal_detail_image_point);
        tv_meal_detail_residue = (TextView) findViewById(R.id.tv_meal_detail_residue);
        tv_meal_detail_name = (TextView) findViewById(R.id.tv_meal_detail_name);
        tv_meal_detail_particular = (TextView) findViewById(R.id.tv_meal_detail_particular);
        tv_meal_detail_complete_price = (TextView) findViewById(R.id.tv_meal_detail_complete_price);
        tv_meal_detail_cost_price = (TextView) findViewById(R.id.tv_meal_detail_cost_price);
        tv_meal_detail_add_cart_count = (TextView) findViewById(R.id.tv_meal_detail_add_cart_count);
        iv_meal_detail_add_cart = (ImageView) findViewById(R.id.iv_meal_detail_add_cart);
        rl_meal_detail_add_cart_count = (RelativeLayout) findViewById(R.id.rl_meal_detail_add_cart_count);

        wv_meal_detail_particulars = (WebView) findViewById(R.id.wv_meal_detail_particulars);

        gv_meal_detail_recommend_list = (ShowAllGridView) findViewById(R.id.gv_meal_detail_recommend_list);

        tv_meal_detail_total_price = (TextView) findViewById(R.id.tv_meal_detail_total_price);
        tv_meal_detail_submit = (TextView) findViewById(R.id.tv_meal_detail_submit);

        rl_meal_detail_cart_count = (RelativeLayout) findViewById(R.id.rl_meal_detail_cart_count);
        iv_meal_detail_cart_btn = (ImageView) findViewById(R.id.iv_meal_detail_cart_btn);
        tv_meal_detail_cart_count = (TextView) findViewById(R.id.tv_meal_detail_cart_count);
    }

    private void init() {
        _fragmentManager = getSupportFragmentManager();
        _progressDialog = ProgressDialogUtils.createLineLoadingDialog(this, "");

        // The presenter gets the same dialog that is shown before each detail request.
        _mealListPresenter = new MealListPresenter(this, _fragmentManager, _progressDialog);
        _mealListPresenter.setHandler(_handler);

        customTitle.setTitleValue("商品详情");
        Intent _intent = getIntent();
        String trainGoodsId = _intent.getStringExtra("trainGoodsId");
        String packageId = _intent.getStringExtra("packageId");
        String goodsId = _intent.getStringExtra("goodsId");

        // A missing packageId is sent as an empty string instead of null.
        if (packageId == null) {
            packageId = "";
        }

        // setListener makes the submit button unclickable, so it must run before the bar style is
        // first set in initData or onResume.
        setListener(trainGoodsId);
        WebSettings webSettings = wv_meal_detail_particulars.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);

        webSettings.setSupportZoom(true);

        wv_meal_detail_particulars.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  //是在WebView在加载下一个页面时调用，并且在该函数中，接收即将加载的URL地址，返回一个boolean型的变量，告诉WebView是否需要接着加载下一个页面。

                // Returning true after loadUrl keeps every link click inside this WebView.
                view.loadUrl(url);  //意思是，当即将转到的页面还是当前的WebView时，应用程序接管这个页面的显示
                return true;
            }
        });

        _mealListGoodsAdapter = new MealListGoodsAdapter(this);
        // The adapter starts with an empty list so the grid is valid before recommendations
        // arrive.
        _mealListGoodsAdapter.setGoodsList(new ArrayList<MealGoodsBean>());
        gv_meal_detail_recommend_list.setAdapter(_mealListGoodsAdapter);

        trainTime = SharedPHelper.getValue(this, "userinfo_cxfcsj");
        trainNmber = SharedPHelper.getValue(this, "userinfo_cxcc");
        _progressDialog.show();
        // Arguments go in key/value pairs, and the same keys are sent again when a recommended
        // item is tapped.
        _mealListPresenter.getMealGoodsDetail("trainGoodsId", trainGoodsId,
                "trainNum", trainNmber,
                "startTime", trainTime,
                "goodsId", goodsId,
                "packageId", packageId);
    }

    private void setListener(String trainGoodsId) {
        tv_meal_detail_submit.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call has to come after it to keep the
        // button off until the cart has items.
        tv_meal_detail_submit.setClickable(false);
        customTitle.setLeftButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sv_home_body.setScrollListener(this);
        iv_meal_detail_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isTooFast()) {
                    // The current count comes from the badge text, which updateBtnAdd sets to the
                    // item's database count or to "0".
                    int num = Integer.parseInt(tv_meal_detail_add_cart_count.getText().toString());
                    _dbManager = DBManager.getInstance(MealDetailActivity.this);
                    num++;
                    // Example: with a stock of 3 and a badge of 3, num becomes 4 and fails this
                    // check, so the toast says only 3 are left and num goes back to 3.
                    if (num <= _mealGoods.getSurplus()) {
                        _mealGoods.setGoodsBuyNumer(num);
                        _dbManager.updateGoodsBeanCount(_mealGoods);
                        //设置数量加一
                        tv_meal_detail_cart_count.setText((Integer.parseInt(tv_meal_detail_cart_count.getText().toString()) + 1) + "");
                        // The placeholder text means the cart was empty, so the total becomes this
                        // item's price. Otherwise the total is parsed after its "¥" sign and the
                        // price is added with ArithUtil.add, so "¥12.5" plus a price of 8 gives
                        // "¥20.5".
                        if (tv_meal_detail_total_price.getText().toString().equals("您还没有选择商品哦")) {
                            tv_meal_detail_total_price.setText("¥" + _mealGoods.getShopPrice());
                        } else {
                            Double allPrice = Double.parseDouble(tv_meal_detail_total_price.getText().toString().substring(1, tv_meal_detail_total_price.getText().toString().length()));
                            allPrice = ArithUtil.add(allPrice, Double.parseDouble(_mealGoods.getShopPrice()));
                            tv_meal_detail_total_price.setText("¥" + allPrice);
                        }
                        setBottonActionBarStyle();
                    } else {
                        Toast.makeText(MealDetailActivity.this, "此商品剩余库存只有" + (num - 1) + "份了!", Toast.LENGTH_SHORT).show();
                        num--;
                    }
                    tv_meal_detail_add_cart_count.setText(num + "");
                    // The cart is read again so the grid adapter can mark the items that are now
                    // in the cart.
                    _existList = _dbManager.queryAllGoodsBean();
                    _mealListGoodsAdapter.setExistList(_existList);
                    _mealListGoodsAdapter.notifyDataSetChanged();
                    // The count badge is shown only while at least one unit is in the cart.
                    if (num > 0) {
                        rl_meal_detail_add_cart_count.setVisibility(View.VISIBLE);
                    } else {
                        rl_meal_detail_add_cart_count.setVisibility(View.INVISIBLE);
                    }
                    // Each handler gets a DBManager instance and closes it when done.
                    _dbManager.closeDB();
                }

            }
        });

        // Tapping a recommended item reloads this screen with that item. The detail reply goes
        // through _handler, which replaces _mealGoods and renders it again.
        onConvertViewClickListener = new MealListGoodsAdapter.OnConvertViewClickListener() {
            @Override
            public void onItemClicked(MealGoodsBean _mealGoods) {
                _progressDialog.show();
                String packageId = _mealGoods.getPackageId();
                if (packageId == null) {
                    packageId = "";
                }
                _mealListPresenter.getMealGoodsDetail("trainGoodsId", _mealGoods.getTrainGoodsId(),
                        "trainNum", trainNmber,
                        "startTime", trainTime,
                        "goodsId", _mealGoods.getGoodsId(),
                        "packageId", packageId);
            }
        };

        // Adds one unit of a recommended item from its own grid cell, with the same debounce,
        // stock cap and total update as the main add button.
        onItemClickListener = new MealListGoodsAdapter.OnItemClickListener() {
            Map<String, Object> _map = new HashMap<String, Object>();

            @Override
            public void onItemClicked(View convertView, int position, MealGoodsBean _mealGoods) {
                RelativeLayout rl_hqp = (RelativeLayout) convertView.findViewById(R.id.rl_item_grid_meal_shop_car_hqp);
                TextView buy_num = (TextView) convertView.findViewById(R.id.tv_item_grid_meal_shop_car_buy_num);

                DBManager _dbManager = DBManager.getInstance(MealDetailActivity.this);

                int num = 0;
                // An empty count text counts as zero.
                if (buy_num.getText().toString() != null && !"".equals(buy_num.getText().toString())) {
                    num = Integer.parseInt(buy_num.getText().toString());
                }
                if (!MealDetailActivity.this.isTooFast()) {
                    num++;
                    if (num <= _mealGoods.getSurplus()) {
                        _mealGoods.setGoodsBuyNumer(num);
                        //插入
                        _dbManager.updateGoodsBeanCount(_mealGoods);
                        // The database is closed right after the update because a new instance is
                        // obtained again further down.
                        _dbManager.closeDB();
                        //设置数量加一
                        tv_meal_detail_cart_count.setText((Integer.parseInt(tv_meal_detail_cart_count.getText().toString()) + 1) + "");
                        if (tv_meal_detail_total_price.getText().toString().equals("您还没有选择商品哦")) {
                            tv_meal_detail_total_price.setText("¥" + _mealGoods.getShopPrice());
                        } else {
                            Double allPrice = Double.parseDouble(tv_meal_detail_total_price.getText().toString().substring(1, tv_meal_detail_total_price.getText().toString().length()));
                            allPrice = ArithUtil.add(allPrice, Double.parseDouble(_mealGoods.getShopPrice()));
                            tv_meal_detail_total_price.setText("¥" + allPrice);
                        }
                        setBottonActionBarStyle();
                        // Refreshes the main item's badge using the displayed item, not the tapped
                        // one, so adding the item already on screen from the grid also updates its
                        // main counter.
                        updateBtnAdd(MealDetailActivity.this._mealGoods);
                    } else {
                        Toast.makeText(MealDetailActivity.this, "此商品剩余库存只有" + (num - 1) + "份了!", Toast.LENGTH_SHORT).show();
                        num--;
                    }
                    buy_num.setText(num + "");
                    _dbManager = DBManager.getInstance(MealDetailActivity.this);
                    _existList = _dbManager.queryAllGoodsBean();
                    _mealListGoodsAdapter.setExistList(_existList);

                    // The cell's count badge shows only while its count is above zero.
                    if (num > 0) {
                        rl_hqp.setVisibility(View.VISIBLE);
                    } else {
                        rl_hqp.setVisibility(View.INVISIBLE);
                    }
                    _dbManager.closeDB();
                }
            }
        };
    }

    /**
     * Renders a detail response, reads the cart again for the bottom bar and the badge, loads the
     * description page, and then asks for recommendations.
     */
    private void initData(MealGoodsBean mealGoods) {

        // A null image list skips the banner setup completely, while an empty list shows the
        // placeholder background.
        if (mealGoods.getImages() != null) {
            if (mealGoods.getImages().size() != 0) {
                vf_meal_detail_image.setFlowIndicator(cfid_meal_detail_image_point);
                vf_meal_detail_image.setTimeSpan(4500);
                vf_meal_detail_image.setSelection(4000); // 设置初始位置
                vf_meal_detail_image.startAutoFlowTimer(); // 启动自动播放

                // Only images of type "1" go into the banner, and the side buffer is set to that
                // filtered count.
                List<ImageBean> bannerList = getBannerImageList(mealGoods.getImages());

                MealDetailBannerImageAdapter _bannerImageAdapter = new MealDetailBannerImageAdapter(this);
                _bannerImageAdapter.setImagesList(bannerList);
                vf_meal_detail_image.setAdapter(_bannerImageAdapter);
                vf_meal_detail_image.setmSideBuffer(bannerList.size()); // 实际图片张数
            } else {
                vf_meal_detail_image.setBackgroundResource(R.mipmap.image_empty_bg);
            }
            // The dot indicator's visibility depends on the unfiltered image count: it is hidden
            // for zero or one image.
            if (mealGoods.getImages().size() == 0 || mealGoods.getImages().size() == 1) {
                cfid_meal_detail_image_point.setVisibility(View.GONE);
            } else {
                cfid_meal_detail_image_point.setVisibility(View.VISIBLE);
            }

        }

        tv_meal_detail_residue.setText("剩余" + mealGoods.getSurplus() + "份");
        tv_meal_detail_name.setText(mealGoods.getGoodsName());
        tv_meal_detail_particular.setText(mealGoods.getGoodsBrief());
        tv_meal_detail_complete_price.setText("¥" + mealGoods.getShopPrice());
        tv_meal_detail_cost_price.setText("¥" + mealGoods.getMarketPrice());
        // The strike-through flag replaces all other paint flags on the market price view.
        tv_meal_detail_cost_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);   //中划线
        _dbManager = DBManager.getInstance(this);
        _existList = _dbManager.queryAllGoodsBean();
        // The total and count are recomputed from the database, not updated step by step, so they
        // match whatever is saved.
        updateBottomActionBar();
        updateBtnAdd(mealGoods);

        wv_meal_detail_particulars.loadUrl(mealGoods.getDescLink());

        // Resumes the WebView after each new page load.
        wv_meal_detail_particulars.onResume();

        // Recommendations are requested only when both train values are non-empty, and the grid
        // stays empty otherwise.
        if (trainNmber != null && trainTime != null && !trainNmber.equals("") && !trainTime.equals("")) {
            // If building the source JSON throws, the error is printed and the request still goes
            // out with the fields set so far.
            JSONObject _sourceJson = new JSONObject();
            try {
                _sourceJson.put("catId", mealGoods.getCatId());
                _sourceJson.put("goodsId", mealGoods.getGoodsId());
                _sourceJson.put("type", "detail");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            _mealListPresenter.getRecommendList("trainNumber", trainNmber,
                    "startDate", trainTime,
                    "pageNo", 1,
                    "source", _sourceJson,
                    "pageSize", 10,
                    "trainGoodsId", mealGoods.getTrainGoodsId(),
                    "userId", SharedPHelper.getValue(this, "userinfo_userid"));
        }
    }

    /**
     * Sets the add icon by the item's stock and shows the item's cart count from the database. It
     * does nothing but close the database while _mealGoods is null, as in the first onResume.
     */
    private void updateBtnAdd(MealGoodsBean mealGoods) {
        //判断选中
        DBManager _dbManager = DBManager.getInstance(this);
        List<MealGoodsBean> _existList = _dbManager.queryAllGoodsBean();

        if (_mealGoods != null) {
            //判断是否有库存，有库存设为+，相反为无货
            if (mealGoods.getSurplus() != 0) {
                iv_meal_detail_add_cart.setImageResource(R.mipmap.icon_shop_car_have);
            } else {
                iv_meal_detail_add_cart.setImageResource(R.mipmap.icon_shop_car_no);
            }

            // Any row that does not match resets the badge to hidden and "0" until a row with the
            // same trainGoodsId is found. Example: with cart [A, B] and B on screen, A resets the
            // badge, then B shows B's count and returns.
            for (int i = 0; i < _existList.size(); i++) {
                if (_existList.get(i).getTrainGoodsId().equals(_mealGoods.getTrainGoodsId())) {     //购物车中已有该商品
                    rl_meal_detail_add_cart_count.setVisibility(View.VISIBLE);
                    tv_meal_detail_add_cart_count.setText(_existList.get(i).getGoodsBuyNumer() + "");
                    _dbManager.closeDB();
                    return;
                } else {
                    rl_meal_detail_add_cart_count.setVisibility(View.INVISIBLE);
                    tv_meal_detail_add_cart_count.setText("0");
                }
            }
            // With an empty cart the loop never runs, so the badge is reset here.
            if (_existList.size() == 0) {
                rl_meal_detail_add_cart_count.setVisibility(View.INVISIBLE);
                tv_meal_detail_add_cart_count.setText("0");
            }
        }
        _dbManager.closeDB();
    }

    /**
     * Recomputes the bottom bar from every cart row. The total is the sum of price times count, so
     * 12.5 x 2 plus 8 x 1 gives "¥33.0" and a count of 3.
     */
    private void updateBottomActionBar() {
        DBManager _dbManager = DBManager.getInstance(this);
        List<MealGoodsBean> _existList = _dbManager.queryAllGoodsBean();
        if (_existList != null) {
            if (_existList.size() != 0) {
                Double allPrice = 0.00;
                int allNum = 0;
                for (int i = 0; i < _existList.size(); i++) {
                    Double price = Double.parseDouble(_existList.get(i).getShopPrice());
                    // The count is turned into a Double so it can be passed to ArithUtil.mul.
                    Double num = Double.parseDouble(_existList.get(i).getGoodsBuyNumer() + "");
                    allPrice = ArithUtil.add(ArithUtil.mul(price, num), allPrice);
                    // The compound assignment narrows the double count back to int.
                    allNum += num;
                }
                tv_meal_detail_total_price.setText("¥" + allPrice);
                tv_meal_detail_cart_count.setText(allNum + "");
                setBottonActionBarStyle();
            } else {
                tv_meal_detail_total_price.setText("您还没有选择商品哦");
                tv_meal_detail_cart_count.setText("0");
                revertButtonActionBarStyle();
            }
            _dbManager.closeDB();
        }
    }

    /**
     * Runs each time the screen comes to the front, including right after onCreate and after
     * coming back from MealConfirmActivity, and reloads the bar and badge from the database.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateBottomActionBar();
        updateBtnAdd(_mealGoods);
    }

    /**
     * Empty-cart look: grey colors, smaller total text, count badge hidden, and the submit button
     * unclickable.
     */
    private void revertButtonActionBarStyle() {
        rl_meal_detail_cart_count.setVisibility(View.INVISIBLE);
        int _color = Color.parseColor("#c1c1c1");
        tv_meal_detail_total_price.setTextColor(_color);
        iv_meal_detail_cart_btn.setImageResource(R.mipmap.pic_shop_car_no);
        tv_meal_detail_submit.setClickable(false);
        tv_meal_detail_submit.setBackgroundColor(_color);
        tv_meal_detail_submit.setTextColor(Color.WHITE);
        tv_meal_detail_total_price.setTextSize(14);
    }

    /**
     * Non-empty-cart look: the main color, larger total text, count badge shown, and the submit
     * button clickable.
     */
    private void setBottonActionBarStyle() {
        rl_meal_detail_cart_count.setVisibility(View.VISIBLE);
        int _color = getResources().getColor(R.color.common_main_color);
        tv_meal_detail_total_price.setTextColor(_color);
        iv_meal_detail_cart_btn.setImageResource(R.mipmap.pic_shop_car_have);
        tv_meal_detail_submit.setClickable(true);
        tv_meal_detail_submit.setBackgroundColor(_color);
        tv_meal_detail_submit.setTextColor(Color.WHITE);
        tv_meal_detail_total_price.setTextSize(20);
    }

    /**
     * Returns a new list with only the images whose type is "1", kept in their original order.
     */
    private List<ImageBean> getBannerImageList(List<ImageBean> images) {
        List<ImageBean> _iamgesList = new ArrayList<ImageBean>();
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getType().equals("1")) {
                _iamgesList.add(images.get(i));
            }
        }
        return _iamgesList;
    }

    /**
     * Created when the activity is built on the main thread, so presenter results are handled on
     * that thread and can touch views.
     */
    public Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MealListPresenter.FLAG_MEAL_GOODS_DETAIL:
                    // Used both for the first load and for a tapped recommended item, so each time
                    // the screen renders a different item.
                    _mealGoods = (MealGoodsBean) msg.obj;
                    initData(_mealGoods);
                    break;
                case MealListPresenter.FLAG_SEE_AGAIN_GOODS:
                    MealParseBean mealParse = (MealParseBean) msg.obj;
                    // Replaces the grid data and only now attaches the item listeners.
                    _mealListGoodsAdapter.setGoodsList(mealParse.getDataList());
                    _mealListGoodsAdapter.setOnConvertViewClickListener(onConvertViewClickListener);
                    _mealListGoodsAdapter.setOnItemClickLisener(onItemClickListener);
                    _mealListGoodsAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Debounce for add clicks. Example: after a click is accepted at t=1000, a click at 1300 (300
     * ms later) is rejected and does not move lastClickTime, while a click at 1600 (600 ms later)
     * is accepted. A gap of zero or less is also accepted.
     */
    private boolean isTooFast() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;// 和上一次点击的时间差
        if (0 < timeD && timeD < 500) {// 如果在两次点击事件的间隔小于500ms
            return true;// 表示点击的太快了
        }
        lastClickTime = time;
        return false;// 反之，则表示点击的慢了，算一次有效的点击
    }

    /**
     * Sets up a WebView for zoom, a wide viewport, overview mode, JavaScript, geolocation with its
     * database in the app's private "database" directory, DOM storage, and a starting scale of 70
     * percent.
     */
    private void setSetting(WebView _webView) {
        WebSettings s = _webView.getSettings();
        s.setBuiltInZoomControls(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setSavePassword(true);
        s.setSaveFormData(true);
        s.setJavaScriptEnabled(true);
        // enable navigator.geolocation
        s.setGeolocationEnabled(true);
        s.setGeolocationDatabasePath(getDir("database", MODE_PRIVATE).getPath());

        // enable Web Storage: localStorage, sessionStorage
        s.setDomStorageEnabled(true);
        s.setSupportZoom(true); //支持放大缩小
        _webView.requestFocus();
        _webView.setInitialScale(70);
        _webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        _webView.setHorizontalScrollbarOverlay(true);
    }

    @Override
    public void onScroll(int scrollY) {
        // The scroll offset is used directly as alpha, so the bar is fully opaque from 255 px on;
        // offsets are clamped to 0..255.
        view_common_top.getBackground().mutate().setAlpha(scrollY < 0 ? 0 : Math.min(scrollY, 255));
        tv_title_divide.getBackground().mutate().setAlpha(scrollY < 0 ? 0 : Math.min(scrollY, 255));
        // Any offset other than zero swaps to the normal back icon and shows the title, and the
        // top of the page brings back the overlay look from initView.
        if (scrollY != 0) {
            customTitle.getRightBtn().setVisibility(View.INVISIBLE);
            customTitle.getLeftBtn().setVisibility(View.VISIBLE);
            customTitle.getLeftBtn().setImageResource(R.mipmap.img_back);
            customTitle.getTitle().setVisibility(View.VISIBLE);
        } else {
            customTitle.getRightBtn().setVisibility(View.INVISIBLE);
            customTitle.getLeftBtn().setVisibility(View.VISIBLE);
            customTitle.getLeftBtn().setImageResource(R.mipmap.img_meal_detial_left_back);
            customTitle.getTitle().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the confirmation screen with no extras. This only happens while the cart style
            // has made the button clickable.
            case R.id.tv_meal_detail_submit:
                Intent _intent = new Intent(this, MealConfirmActivity.class);
                startActivity(_intent);
                break;
        }
    }
}
