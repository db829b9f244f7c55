/*
 * Shows one category of meal goods in a pull-to-refresh grid and lets the user add goods to a cart
 * kept in the local database. initData builds the presenter, adapter and lists, then
 * getMealGoodsFromNet asks the presenter for a page. The presenter answers through _handler, which
 * appends the page to _goodsList and hands the adapter the goods already saved in the database.
 * Pulling down restarts at page 1, and pulling up advances pageNo until the total page count from
 * the presenter's last parsed reply. initListener must run before initData, because initData
 * passes both click listeners to the adapter.
 */
package com.selterex.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selterex.R;
import com.selterex.activity.MealDetailActivity;
import com.selterex.adapter.MealListGoodsAdapter;
import com.selterex.bean.MealGoodsBean;
import com.selterex.bean.forparse.MealParseBean;
import com.selterex.data.BusEventMsg;
import com.selterex.db.DBManager;
import com.selterex.presenter.MealListPresenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MealListFragment extends Fragment {

    private PullToRefreshGridView ptrg_fragment_meal_list_gridview;

    private SimpleDateFormat simpleDateFormat;//日期显示格式

    private Dialog _progressDialog;//对话框进度条

    private List<MealGoodsBean> _goodsList;//商品列表
    private List<MealGoodsBean> _cacheList;//缓存列表

    private MealListPresenter _mealListPresenter;
    private MealListGoodsAdapter _mealListGoodsAdapter;
    private FragmentManager _fragmentManager;

    private List<MealGoodsBean> _existList;//本地数据库中的商品信息

    private List<MealGoodsBean> _mediumList;//用于暂时存储网络请求数据

    private ImageView iv_meal_list_no_data;

    private MealListGoodsAdapter.OnItemClickListener onItemClickListener;//单独商品的添加监听事件
    private MealListGoodsAdapter.OnConvertViewClickListener onConvertViewClickListener;

    private long lastClickTime;


    /**
     * Sent as the page size with every request.
     */
    private int pageSize = 10;//每页盛放多少数据，默认10
    /**
     * One-based page number: reset to 1 by initData and by pull-down, and raised by pull-up.
     */
    private int pageNo = 1;

    private String trainTime;
    private String trainNumber;
    private int catId;//对应商品界面选取的类别

    /**
     * Sent as "catId" in each request, so it must be set before initData runs for the first page
     * to use it.
     */
    public void setCatId(int catId) {
        this.catId = catId;
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.fragment_meal_list,null);
        initView(_view);
        initListener();
        // Loads at once only when the fragment is already visible to the user; otherwise
        // setUserVisibleHint triggers the load later, and each load rebuilds the presenter,
        // adapter and lists from page 1.
        if (getUserVisibleHint() && ptrg_fragment_meal_list_gridview.getVisibility() == View.VISIBLE) {
            initData();
        }
        return _view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false until the view exists, so a hint that arrives before onCreateView
        // stops there instead of touching the still-null grid field.
        if (isVisibleToUser && isVisible() && ptrg_fragment_meal_list_gridview.getVisibility() == View.VISIBLE) {
            initData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView(View _view){
        ptrg_fragment_meal_list_gridview = (PullToRefreshGridView) _view.findViewById(R.id.ptrg_fragment_meal_list_gridview);
        // Pulls stay off until a reply with goods switches the mode to BOTH.
        ptrg_fragment_meal_list_gridview.setMode(PullToRefreshBase.Mode.DISABLED);
        iv_meal_list_no_data = (ImageView) _view.findViewById(R.id.iv_meal_list_no_data);
    }

    private void initData(){

        _fragmentManager = getActivity().getSupportFragmentManager();
        _progressDialog = ProgressDialogUtils.createLineLoadingDialog(getActivity(), "");
        _mealListPresenter = new MealListPresenter(getActivity(), _fragmentManager,_progressDialog);
        // Replies come back through _handler, which is where pages are added to the grid.
        _mealListPresenter.setHandler(_handler);

        pageNo = 1;
        _goodsList = new ArrayList<MealGoodsBean>();
        _cacheList = new ArrayList<MealGoodsBean>();

        _mealListGoodsAdapter = new MealListGoodsAdapter(getActivity());

        // The adapter holds this same list object, so the handler can fill it and re-set it.
        _mealListGoodsAdapter.setGoodsList(_goodsList);
        _mealListGoodsAdapter.setOnItemClickLisener(onItemClickListener);
        _mealListGoodsAdapter.setOnConvertViewClickListener(onConvertViewClickListener);
        ptrg_fragment_meal_list_gridview.setAdapter(_mealListGoodsAdapter);

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // If either saved value is missing or empty, getMealGoodsFromNet returns without a request
        // and the grid stays empty.
        trainTime=SharedPHelper.getValue(getActivity(), "userinfo_cxfcsj");
        trainNumber=SharedPHelper.getValue(getActivity(), "userinfo_cxcc");
        getMealGoodsFromNet(pageNo);
    }

    private void initListener(){
        /**
         * 下拉刷新上拉加载更多
         */
        ptrg_fragment_meal_list_gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Fresh lists take the new page 1; the adapter keeps showing the old list until
                // the reply re-sets it.
                pageNo = 1;
                _goodsList = new ArrayList<MealGoodsBean>();
                _cacheList = new ArrayList<MealGoodsBean>();
                getMealGoodsFromNet(pageNo);

                // The indicator closes after a fixed 1000 ms, whether or not the reply has
                // arrived.
                ptrg_fragment_meal_list_gridview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrg_fragment_meal_list_gridview.onRefreshComplete();
                        // No toast once the user has left the screen.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "已刷新!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Stays null until the presenter has parsed a reply, and then a pull-up only
                // closes the indicator.
                if (_mealListPresenter.getMealParseBean() != null) {
                    // Example: with totalPage 3 and pageNo 3, pageNo becomes 4, which fails the
                    // check, so the toast shows and nothing is requested; pageNo stays at 4.
                    pageNo++;
                    if (pageNo <= _mealListPresenter.getMealParseBean().getPage().getTotalPage()) {
                        getMealGoodsFromNet(pageNo);
                    } else {
                        Toast.makeText(getActivity(), "已经是全部的商品了!", Toast.LENGTH_SHORT).show();
                    }
                }

                ptrg_fragment_meal_list_gridview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrg_fragment_meal_list_gridview.onRefreshComplete();
                    }
                },1000);
            }
        });

        /**
         * 商品添加购物车的监听事件
         */
        onItemClickListener = new MealListGoodsAdapter.OnItemClickListener() {
            // The one map is reused for every event, with its "price" entry overwritten on each
            // add.
            Map<String, Object> _map = new HashMap<String, Object>();

            @Override
            public void onItemClicked(View convertView,int position, MealGoodsBean _mealGoods) {


                RelativeLayout rl_hqp = (RelativeLayout) convertView.findViewById(R.id.rl_item_grid_meal_shop_car_hqp);
                TextView buy_num = (TextView) convertView.findViewById(R.id.tv_item_grid_meal_shop_car_buy_num);

                DBManager _dbManager = DBManager.getInstance(getActivity());
                // The current count is read from the row's text, and empty text counts as 0.
                int num = 0;
                if(buy_num.getText().toString() ==null || "".equals(buy_num.getText().toString())){

                }else{
                    num = Integer.parseInt(buy_num.getText().toString());
                }

                // A tap within 500 ms of the last accepted one is ignored completely.
                if(!isTooFast()){
                    num++;

                    // Example: with surplus 2 and shown count 2, num becomes 3, the toast says
                    // only 2 are left, num drops back to 2, and nothing is saved or posted.
                    if(num>_mealGoods.getSurplus()){
                        Toast.makeText(getActivity(), "此商品剩余库存只有" +(num-1)+"份了!", Toast.LENGTH_SHORT).show();
                        num--;
                    }else {

                        _mealGoods.setGoodsBuyNumer(num);
                        _dbManager.updateGoodsBeanCount(_mealGoods);

                        // Event id 1 carries the unit price of the item just added, and it is
                        // posted only when the count really rose.
                        BusEventMsg bem = new BusEventMsg();
                        bem.setId(1);
                        _map.put("price", _mealGoods.getShopPrice());
                        bem.setData(_map);
                        EventBus.getDefault().post(bem);
                    }

                    buy_num.setText("" + num);
                    // The database is queried again so the adapter's saved-goods list matches the
                    // new count; this row is updated directly rather than through
                    // notifyDataSetChanged.
                    _existList = _dbManager.queryAllGoodsBean();//实时的查询数据库

                    _mealListGoodsAdapter.setExistList(_existList);

                    // Shown only for a positive count, so an item with no stock that was never
                    // bought stays hidden.
                    if (num > 0) {

                        rl_hqp.setVisibility(View.VISIBLE);
                    } else {
                        rl_hqp.setVisibility(View.INVISIBLE);
                    }
                    // The database is closed after each use, and each caller gets a fresh instance
                    // from getInstance.
                    _dbManager.closeDB();
                }
            }
        };

        /**
         * 点击商品进入商品详情
         */
        onConvertViewClickListener = new MealListGoodsAdapter.OnConvertViewClickListener() {
            @Override
            public void onItemClicked(MealGoodsBean _mealGoods) {
                // The detail screen is given the three ids that identify the goods.
                Intent _intent = new Intent();
                _intent.putExtra("trainGoodsId",_mealGoods.getTrainGoodsId());
                _intent.putExtra("packageId",_mealGoods.getPackageId());
                _intent.putExtra("goodsId",_mealGoods.getGoodsId());
                _intent.setClass(getActivity(),MealDetailActivity.class);
                startActivity(_intent);
            }
        };
    }

    /**
     * The adapter is null until the first load, so this is skipped; after that the grid is redrawn
     * with the counts now saved in the database.
     */
    public void onResume() {
        super.onResume();
        // Page start and end are reported in pairs under the same name.
        MobclickAgent.onPageStart("MealListFragment");
        if (_mealListGoodsAdapter != null) {
            DBManager _dbManager = DBManager.getInstance(getActivity());
            List<MealGoodsBean> _existList = _dbManager.queryAllGoodsBean();
            _mealListGoodsAdapter.setExistList(_existList);
            _mealListGoodsAdapter.notifyDataSetChanged();
            _dbManager.closeDB();
        }
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MealListFragment");
    }

    /**
     * Returns true when under 500 ms have passed since the last accepted call. Rejected calls do
     * not move lastClickTime, so with taps at 0, 300 and 600 ms, the first and third are accepted.
     * A zero or negative gap, or the first call ever, counts as not too fast.
     */
    private boolean isTooFast(){
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 < timeD && timeD < 500 )
        {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Built on the thread that creates the fragment. A goods reply carries a MealParseBean and a
     * failure carries a message string.
     */
    Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the fragment has left its activity is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case MealListPresenter.FLAG_MEAL_GOODS:
                    MealParseBean mealParse = (MealParseBean) msg.obj;
                    // A null reply is ignored, leaving the grid and pull mode as they were.
                    if(mealParse == null || mealParse.equals("")){

                    }else{
                        // An empty page shows the no-data image and turns pulls off again.
                        if(mealParse.getDataList() == null || mealParse.getDataList().size() == 0){
                            iv_meal_list_no_data.setVisibility(View.VISIBLE);
                            ptrg_fragment_meal_list_gridview.setMode(PullToRefreshBase.Mode.DISABLED);
                        }else{
                            // A page with goods hides the no-data image an earlier reply showed.
                            iv_meal_list_no_data.setVisibility(View.GONE);
                            ptrg_fragment_meal_list_gridview.setMode(PullToRefreshBase.Mode.BOTH);//加载到数据为两端可拉
                            DBManager _manager = DBManager.getInstance(getActivity());
                            List<MealGoodsBean> _existList = _manager.queryAllGoodsBean();

                            _mealListGoodsAdapter.setExistList(_existList);
                            _mediumList = mealParse.getDataList();

                            // The page is appended, so pages build up in order; after a reset,
                            // page 1 lands in the fresh empty list.
                            _goodsList.addAll(_mediumList);
                            _mealListGoodsAdapter.setGoodsList(null);
                            _mealListGoodsAdapter.setGoodsList(_goodsList);
                            _mealListGoodsAdapter.notifyDataSetChanged();

                            _manager.closeDB();
                        }
                    }
                    break;
                case MealListPresenter.FLAG_MEAL_GOODS_FAIL:
                    // Only shows the message and the no-data image; the grid contents and pull
                    // mode are unchanged.
                    String message = (String)msg.obj;
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    iv_meal_list_no_data.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    public void getMealGoodsFromNet(int page){
        // Returns silently, without a dialog, when no train number or start time has been saved.
        if(trainNumber == null || trainTime == null || trainNumber.equals("") || trainTime.equals("")){
            return;
        }
        _progressDialog.show();
        // Parameters are passed as alternating names and values.
        _mealListPresenter.getMealGoods("trainNumber", trainNumber, "startDate", trainTime, "catId",catId,"pageNo",page,"pageSize",pageSize);
    }
}
