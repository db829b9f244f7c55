/*
 * Shows the result of one trip passed in the "ticket" extra: total mileage, first and last
 * station, and any warning the server returned. The title bar is restyled as transparent with
 * white text. Tapping chat first asks IMLoginPresenter for IM login info for the ticket's train
 * and start date. When a FLAG_IM_LOGIN message arrives on _handler, the presenter is asked to add
 * the chat with Config.chatId. The other two buttons open the user's mileage screen or show a
 * coming-soon toast.
 */
package com.selterex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterex.R;
import com.selterex.bean.forparse.SweepReturnParse;
import com.selterex.constant.Config;
import com.selterex.presenter.IMLoginPresenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.widget.CustomTitle;

public class CurrentMileageActivity extends BaseActivity implements View.OnClickListener{

    private CustomTitle ct_title;
    private TextView tv_mileage_number,tv_origin_point,tv_end_point;
    private ImageView iv_chat,iv_my_mileage,iv_share;
    private SweepReturnParse sweepReturnParse = null;
    private IMLoginPresenter _imLoginPresenter;
    private FragmentManager _fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_mileage);
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ct_title = (CustomTitle) findViewById(R.id.ct_title);
        ct_title.showLeftButton();
        ct_title.setTitleValue("本次里程");
        ct_title.getLeftBtn().setImageResource(R.mipmap.icon_current_mileage_back);

        // In ARGB, 0x00000000 is fully transparent and 0xffffffff is opaque white, so the screen's
        // own background shows through the bar and its divider.
        ct_title.getLayoutBackGround().setBackgroundColor(0x00000000);
        ct_title.getTitle().setTextColor(0xffffffff);
        ct_title.getDivideView().setBackgroundColor(0x00000000);

        tv_mileage_number = (TextView) findViewById(R.id.tv_mileage_number);
        tv_origin_point = (TextView) findViewById(R.id.tv_origin_point);
        tv_end_point = (TextView) findViewById(R.id.tv_end_point);

        iv_chat = (ImageView) findViewById(R.id.iv_chat);
        iv_my_mileage = (ImageView) findViewById(R.id.iv_my_mileage);
        iv_share = (ImageView) findViewById(R.id.iv_share);
    }

    /**
     * 初始化数据
     */
    private void initData () {

        _progressDialog = ProgressDialogUtils.createLineLoadingDialog(CurrentMileageActivity.this, "");
        _fragmentManager = getSupportFragmentManager();
        _imLoginPresenter = new IMLoginPresenter(this, _fragmentManager, _progressDialog);
        // The handler is set before any click can start a request, since the reply is delivered
        // through it.
        _imLoginPresenter.setHandler(_handler);

        sweepReturnParse = (SweepReturnParse) getIntent().getSerializableExtra("ticket");
        // Without a ticket the texts keep their layout defaults and the chat button does nothing.
        if (sweepReturnParse != null) {

            String totalMileage = sweepReturnParse.getMapData().getTotalMileage();

            // The last two characters of the mileage string are dropped, so a value of length 6
            // shows its first 4; the string must be at least two characters long.
            tv_mileage_number.setText(totalMileage.substring(0,totalMileage.length() - 2));
            // The station list must hold at least one station; the origin is the first entry and
            // the end is the last, which is the same station when the list has only one.
            tv_origin_point.setText("起点:"+sweepReturnParse.getMapData().getStationList().get(0).getStationName());

            tv_end_point.setText("终点:"+sweepReturnParse.getMapData().getStationList().get(
                                   sweepReturnParse.getMapData().getStationList().size()-1).getStationName());
            // For codes "-2" and "-3" the mileage and stations are still shown, and the server
            // message is added as a toast; getMeCode must not be null here.
            if (sweepReturnParse.getMeCode().equals("-2") || sweepReturnParse.getMeCode().equals("-3")) {
                Toast.makeText(CurrentMileageActivity.this,sweepReturnParse.getMeMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 初始化事件
     */
    private void initListener () {

        ct_title.setLeftButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        iv_chat.setOnClickListener(this);
        iv_my_mileage.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }

    Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case IMLoginPresenter.FLAG_IM_LOGIN:
                    _imLoginPresenter.addChat(Config.chatId);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_chat:
                // Both the start date and the train number must be non-empty, because they are the
                // arguments of the login request.
                if (sweepReturnParse != null && !TextUtils.isEmpty(sweepReturnParse.getStartDate()) && !TextUtils.isEmpty(sweepReturnParse.getTrainNum()))
                    _imLoginPresenter.getIMLoginInfo(sweepReturnParse.getTrainNum(),sweepReturnParse.getStartDate());
                break;
            case R.id.iv_my_mileage:
                Intent intent = new Intent(CurrentMileageActivity.this, MyMileageActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_share:
                Toast.makeText(CurrentMileageActivity.this, "敬请期待!", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
