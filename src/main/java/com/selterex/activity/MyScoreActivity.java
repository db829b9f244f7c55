/*
 * Shows the user's remaining points and a paged list of point records. onCreate binds the views,
 * attaches the listeners, then builds a ScorePresenter wired to _handle and asks for page 1. The
 * presenter's result comes back as a FLAG_SCORE_RECORD message, and its records are appended to
 * _scoreList behind the adapter. Pulling up from the list end requests the next page until the
 * total page count in the presenter's last parsed response is passed.
 */
package com.selterex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selterex.R;
import com.selterex.adapter.MyScoreAdapter;
import com.selterex.bean.ScoreBean;
import com.selterex.bean.forparse.ScoreParseBean;
import com.selterex.presenter.ScorePresenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.widget.CustomTitle;

import java.util.ArrayList;
import java.util.List;

public class MyScoreActivity extends BaseActivity {
    private CustomTitle ct_title;

    private TextView tv_all_score_value;

    private LinearLayout ll_score_rules;

    private PullToRefreshListView lv_score_record;

    private MyScoreAdapter _myScoreAdapter;

    private FragmentManager _fragmentManager;

    private ScorePresenter _scorePresenter;

    private List<ScoreBean> _scoreList;

    /**
     * Holds the page of records just received before it is appended to _scoreList.
     */
    private List<ScoreBean> _midList;


    /**
     * 分页请求
     */
    private int pageNo = 1;
    /**
     * Sent as pageSize with every request; pageNo starts at 1 and only grows through pull-up.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        initView();
        // Running initListener before initData is fine because the pull listener only reaches
        // _scorePresenter when the user pulls, after initData has built it.
        initListener();
        initData();
    }

    private void initView() {
        ct_title = (CustomTitle) findViewById(R.id.ct_title);
        tv_all_score_value = (TextView) findViewById(R.id.tv_all_score_value);
        ll_score_rules = (LinearLayout) findViewById(R.id.ll_score_rules);
        lv_score_record = (PullToRefreshListView) findViewById(R.id.lv_score_record);
        // Only pulling from the list end is enabled, and it drives next-page loading; the handler
        // turns this off when a page comes back empty.
        lv_score_record.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    private void initListener() {
        ct_title.setLeftButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_score_rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        lv_score_record.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // This is null until the presenter has parsed a response, so a pull before the
                // first result only ends the refresh.
                if (_scorePresenter.getScoreParseBean() != null) {
                    // pageNo grows before the check: with totalPage 3, two pulls request pages 2
                    // and 3, and the next pull makes pageNo 4 and shows the toast.
                    pageNo++;
                    if (pageNo <= _scorePresenter.getScoreParseBean().getPage().getTotalPage()) {
                        getScoreRecord(pageNo);
                    } else {
                        Toast.makeText(MyScoreActivity.this, "已经是全部的数据了!", Toast.LENGTH_SHORT).show();
                    }
                }
                // The refresh indicator is closed after one second in every branch, whenever the
                // request itself finishes.
                lv_score_record.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv_score_record.onRefreshComplete();
                    }
                }, 1000);
            }
        });
    }

    private void initData() {
        _fragmentManager = getSupportFragmentManager();
        _progressDialog = ProgressDialogUtils.createLineLoadingDialog(this, "");
        _scorePresenter = new ScorePresenter(this, _fragmentManager, _progressDialog);
        // The handler must be set before the first request so the result reaches handleMessage.
        _scorePresenter.setHandle(_handle);
        ct_title.setTitleValue("我的积分");
        _myScoreAdapter = new MyScoreAdapter(this);
        _scoreList = new ArrayList<ScoreBean>();
        // The adapter shares this same list instance, so the later addAll plus
        // notifyDataSetChanged is enough to show new pages.
        _myScoreAdapter.setScoreList(_scoreList);
        lv_score_record.setAdapter(_myScoreAdapter);
        getScoreRecord(pageNo);
    }

    private void getScoreRecord(int page) {
        _progressDialog.show();
        // The user id comes from shared preferences under "userinfo_userid", and the parameters
        // are passed as name, value pairs.
        _scorePresenter.getScoreRecord("userId", SharedPHelper.getValue(this, "userinfo_userid"), "pageNo", page, "pageSize", pageSize);
    }

    /**
     * This is created with the activity, before onCreate runs, so it already exists when initData
     * hands it to the presenter.
     */
    Handler _handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ScorePresenter.FLAG_SCORE_RECORD:
                    ScoreParseBean scoreParseBean = (ScoreParseBean) msg.obj;
                    // The points total is refreshed on every response, including one with an empty
                    // page.
                    tv_all_score_value.setText("" + scoreParseBean.getSurplusIntegral());
                    // Records are appended rather than replaced, so pages pile up in request
                    // order; an empty page disables pulling so no more pages are asked for.
                    if (scoreParseBean.getDataList().size() != 0) {
                        lv_score_record.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        _midList = scoreParseBean.getDataList();
                        _scoreList.addAll(_midList);
                        _myScoreAdapter.setScoreList(_scoreList);
                        _myScoreAdapter.notifyDataSetChanged();
                    } else {
                        lv_score_record.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    break;
            }
        }
    };
}
