/*
 * Shows the user's coupons in a paged list that loads more on a pull from the bottom, fetched
 * through CouponPresenter and delivered back on _handle. onCreate binds the views, builds the
 * loading dialog and the presenter, and wires the listeners. onResume then resets to an empty list
 * at page 1 and requests the first page, so the list is rebuilt whenever the screen comes back to
 * the front. Each pull from the end asks for the next page until the last parsed result reports no
 * more pages, and each successful result is appended to the shared list behind the adapter.
 */
package com.selterex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selterex.R;
import com.selterex.adapter.CouponAdapter;
import com.selterex.bean.CouponBean;
import com.selterex.bean.forparse.CouponParseBean;
import com.selterex.presenter.CouponPresenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.widget.CustomTitle;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity implements View.OnClickListener {

    private CustomTitle ct_coupon_title;
    private LinearLayout ll_coupon_rules;
    private PullToRefreshListView lv_coupon_list;
    private ImageView iv_flag_image;
    private TextView tv_flag_text;
    /*分页数据*/
    private int pageNo = 1;
    /**
     * Sent with every request as the page length; pageNo above is the last page asked for and is
     * reset to 1 in onResume.
     */
    private int pageSize = 10;
    private CouponAdapter mCouponAdapter;

    private Dialog progressDialog;
    private FragmentManager fragmentManager;
    private CouponPresenter couponPresenter;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initView();
        init();
        setListener();
    }

    private void initView ( ) {

        ct_coupon_title = (CustomTitle) findViewById(R.id.ct_coupon_title);
        ct_coupon_title.setTitleValue("卡券包");
        ct_coupon_title.showLeftButton();

        ll_coupon_rules = (LinearLayout) findViewById(R.id.ll_coupon_rules);
        lv_coupon_list = (PullToRefreshListView) findViewById(R.id.lv_coupon_list);
        // Only pulling from the bottom is enabled here; the result handler later switches the mode
        // depending on whether any coupons came back.
        lv_coupon_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        iv_flag_image = (ImageView) findViewById(R.id.iv_flag_image);
        tv_flag_text = (TextView) findViewById(R.id.tv_flag_text);
    }

    private void init () {
        fragmentManager = getSupportFragmentManager();
        progressDialog = ProgressDialogUtils.createLineLoadingDialog(CouponActivity.this,"");
        couponPresenter = new CouponPresenter(CouponActivity.this, fragmentManager, progressDialog);
        // _handle is a field initializer, so it already exists when init runs and the presenter
        // can post results back to it.
        couponPresenter.setHandler(_handle);


    }

    private void setListener () {

        ct_coupon_title.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lv_coupon_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Pages are counted against the total page count of the last parsed response;
                // before any response arrives, a pull does nothing but end the refresh.
                if (couponPresenter.getCouponParseBean() != null) {
                    // pageNo is raised before the check and not rolled back: with 3 total pages,
                    // the pull after page 3 makes it 4 and shows the toast, and further pulls keep
                    // counting up until onResume resets it.
                    pageNo++;
                    if (pageNo <= couponPresenter.getCouponParseBean().getPage().getTotalPage()) {
                        getCoupon(pageNo);
                    } else {
                        Toast.makeText(CouponActivity.this, "已经是全部的数据了!", Toast.LENGTH_SHORT).show();
                    }
                }

                // The spinner is closed after a fixed one second delay, whether or not the request
                // has finished.
                lv_coupon_list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv_coupon_list.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        ll_coupon_rules.setOnClickListener(this);

    }

    private void getCoupon (int page) {
        // The same dialog instance was handed to the presenter in init.
        progressDialog.show();

        // Parameters go to the presenter as alternating name and value pairs; the phone number and
        // user id come from the stored user info.
        couponPresenter.getCoupon("pageNo", page, "pageSize", pageSize, "phone", SharedPHelper.getValue(this, "userinfo_phone"), "userId", SharedPHelper.getValue(this, "userinfo_userid"));
    }

    /**
     * _couponList holds every page shown since the last onResume; _middleList holds only the most
     * recent page.
     */
    private List<CouponBean> _couponList,_middleList;

    @Override
    public void onResume () {
        super.onResume();

        // A fresh adapter and list on every resume keep pages from an earlier visit from being
        // appended twice.
        mCouponAdapter = new CouponAdapter(CouponActivity.this);
        _couponList = new ArrayList<CouponBean>();

        pageNo = 1;
        mCouponAdapter.setCouponList(_couponList);
        lv_coupon_list.setAdapter(mCouponAdapter);

        // onResume always follows onCreate, so the presenter and dialog created in init are ready
        // here.
        getCoupon(pageNo);
    }

    Handler _handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CouponPresenter.FLAG_COUPON_SUCCESS:
                    // A null result is ignored and the list stays as it was.
                    CouponParseBean couponParseBean = (CouponParseBean) msg.obj;
                    if (couponParseBean != null) {
                        // An empty page shows the empty-state image and text and turns pulling
                        // off; this also happens for an empty later page, while the coupons
                        // already listed stay.
                        if (couponParseBean.getDataList().size() == 0) {
                            iv_flag_image.setVisibility(View.VISIBLE);
                            tv_flag_text.setVisibility(View.VISIBLE);
                            lv_coupon_list.setMode(PullToRefreshBase.Mode.DISABLED);
                        } else {
                            lv_coupon_list.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                            iv_flag_image.setVisibility(View.GONE);
                            tv_flag_text.setVisibility(View.GONE);
                            _middleList = couponParseBean.getDataList();
                            // Results are appended rather than replacing the list, so page 2
                            // follows page 1; the adapter gets the list again and is told to
                            // redraw.
                            _couponList.addAll(_middleList);
                            mCouponAdapter.setCouponList(_couponList);
                            mCouponAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_coupon_rules:
                // Opens AdverActivity with a page title and the fixed address of the usage
                // instructions page.
                Intent _intent = new Intent(CouponActivity.this, AdverActivity.class);
                _intent.putExtra("name", "使用说明");
                _intent.putExtra("url","http://app.tripservice.example/weixin/meal/html/thirdpartCashSm.html");
                startActivity(_intent);
                break;
        }

    }

}
