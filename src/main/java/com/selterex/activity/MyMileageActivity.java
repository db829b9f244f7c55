/*
 * Shows the user's total mileage and a paged list of mileage records. Each onResume makes a new
 * adapter and list, resets pageNo to 1 and requests the first page, but only when a user id is
 * stored. MileagePresenter replies through _handle with FLAG_MILEAGE_RECORD: the total is shown, a
 * non-empty page is appended and enables pull-up, and an empty page disables it. Pulling up asks
 * for the next page only while pageNo stays within totalPage from the presenter's last parsed
 * result.
 */
package com.selterex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selterex.R;
import com.selterex.adapter.MyMileageAdapter;
import com.selterex.bean.MileageBean;
import com.selterex.bean.forparse.MileageParseBean;
import com.selterex.presenter.MileagePresenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.widget.CustomTitle;

import java.util.ArrayList;
import java.util.List;

public class MyMileageActivity extends BaseActivity {
    private CustomTitle ct_title;
    private TextView tv_all_mileage_value;
    private PullToRefreshListView lv_mileage_record;

    private FragmentManager _fragmentManager;
    private MyMileageAdapter _myMileageAdapter;
    private MileagePresenter _mileagePresenter;
    private List<MileageBean> _mileageList;
    private List<MileageBean> _midList;
    /**
     * The page number starts at 1; it is reset on every resume and raised by each pull-up.
     */
    private int pageNo = 1;
    /**
     * Each request asks for 10 records per page.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mileage);

        initView();
        init();
        setListener();
    }

    private void initView() {
        ct_title = (CustomTitle)findViewById(R.id.ct_title);

        ct_title.setLeftButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ct_title.setTitleValue("我的里程");
        tv_all_mileage_value = (TextView) findViewById(R.id.tv_all_mileage_value);
        lv_mileage_record = (PullToRefreshListView) findViewById(R.id.lv_mileage_record);
        // Pulling stays off until a non-empty page arrives and the handler switches to
        // PULL_FROM_END.
        lv_mileage_record.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void init() {
        _fragmentManager = getSupportFragmentManager();
        _progressDialog = ProgressDialogUtils.createLineLoadingDialog(this, "");
        _mileagePresenter = new MileagePresenter(this, _fragmentManager, _progressDialog);

        // _handle is initialized as a field before onCreate runs, so the presenter receives a
        // non-null handler here.
        _mileagePresenter.setHandle(_handle);
    }

    private void setListener() {
        lv_mileage_record.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // If no result has been parsed yet, no page is requested and only the refresh
                // indicator is closed.
                if (_mileagePresenter.getMileageParseBean() != null) {
                    // pageNo is raised before the check and never lowered. With totalPage 3, pulls
                    // load pages 2 and 3, and each later pull gives 4, 5 and so on and shows the
                    // all-loaded toast.
                    pageNo++;
                    if (pageNo <= _mileagePresenter.getMileageParseBean().getPage().getTotalPage()) {
                        getMileageRecord(pageNo);
                    } else {
                        Toast.makeText(MyMileageActivity.this, "已经是全部的数据了!",
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                // The refresh indicator is closed 1000 ms after every pull, whether or not a
                // request was sent.
                lv_mileage_record.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        lv_mileage_record.onRefreshComplete();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter and an empty list on each resume mean that returning to the screen reloads
        // from page 1 instead of appending duplicates.
        _myMileageAdapter = new MyMileageAdapter(this);
        _mileageList = new ArrayList<MileageBean>();
        pageNo = 1;
        _myMileageAdapter.setMileageList(_mileageList);
        lv_mileage_record.setAdapter(_myMileageAdapter);
        // An empty stored user id counts as logged out, so nothing is requested.
        if (!SharedPHelper.getValue(this,"userinfo_userid").equals("")) {
            getMileageRecord(pageNo);
        } else {
            Toast.makeText(MyMileageActivity.this, "登录之后才能积里程!",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The pageNo parameter hides the field, so callers pass the page they want.
     */
    private void getMileageRecord(int pageNo) {
        _progressDialog.show();
        _mileagePresenter.getMileageRecord("userId", SharedPHelper.getValue(this, "userinfo_userid"),
                "mobile", SharedPHelper.getValue(this, "userinfo_phone"),
                "pageNo", pageNo,
                "pageSize", pageSize);
    }

    Handler _handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MileagePresenter.FLAG_MILEAGE_RECORD:
                    MileageParseBean _mileageParseBean = (MileageParseBean) msg.obj;

                    tv_all_mileage_value.setText(_mileageParseBean
                            .getTotalMileage() + "");
                    // An empty page turns pulling off, so no later pages are requested, but the
                    // total has already been updated.
                    if (_mileageParseBean.getDataList().size() == 0) {
                        lv_mileage_record
                                .setMode(PullToRefreshBase.Mode.DISABLED);
                    } else {
                        lv_mileage_record
                                .setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        _midList = _mileageParseBean.getDataList();
                        // Appends to the list the adapter already holds, so earlier pages stay
                        // above the new rows.
                        _mileageList.addAll(_midList);
                        _myMileageAdapter.setMileageList(_mileageList);
                        _myMileageAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
}
