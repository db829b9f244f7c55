/*
 * Lists the user's tickets and opens a ticket's link in AdverActivity when it is tapped. onCreate
 * binds the views, builds a TicketPresenter wired to _handler and sets the click listeners. Each
 * onResume installs a fresh empty adapter and asks the presenter for the ticket list, whose result
 * arrives as a FLAG_GET_TICKET message. The handler then fills the adapter, or shows a placeholder
 * image and text when the list is empty.
 */
package com.selterex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.adapter.MyTicketAdapter;
import com.selterex.bean.TicketBean;
import com.selterex.presenter.TicketPresenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.widget.CustomTitle;

import java.util.ArrayList;
import java.util.List;

public class MyTicketActivity extends BaseActivity {

    private CustomTitle ct_title;

    private ListView lv_ticket;

    /**
     * Holds the last list delivered to the handler and is read by the item click listener; it
     * stays null until the first response.
     */
    private List<TicketBean> _ticketList;

    private FragmentManager _fragmentManager;

    private TicketPresenter _ticketPresenter;

    private MyTicketAdapter myTicketAdapter;

    private ImageView iv_flag_iamge;

    private TextView tv_flag_text;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ticket);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ct_title = (CustomTitle) findViewById(R.id.ct_title);
        lv_ticket = (ListView) findViewById(R.id.lv_ticket);
        iv_flag_iamge = (ImageView) findViewById(R.id.iv_flag_iamge);//提示有无优惠券
        tv_flag_text = (TextView) findViewById(R.id.tv_flag_text);
    }

    private void initData() {
        _fragmentManager = getSupportFragmentManager();
        _progressDialog = ProgressDialogUtils.createLineLoadingDialog(this, "");
        _ticketPresenter = new TicketPresenter(this, _fragmentManager, _progressDialog);
        // The handler is set here, before any request; the first request is made in onResume,
        // which runs after onCreate.
        _ticketPresenter.setHandle(_handler);
        ct_title.setTitleValue("票");

    }

    private void initListener() {
        ct_title.setLeftButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_ticket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(_ticketList != null){
                    // position indexes _ticketList directly because the handler gives the adapter
                    // this same list.
                    TicketBean ticketBean = _ticketList.get(position);
                    // A tap on a ticket without a link does nothing; otherwise its name and link
                    // go to AdverActivity as the "name" and "url" extras.
                    if(!TextUtils.isEmpty(ticketBean.getLink())){
                        Intent intent = new Intent();
                        intent.setClass(MyTicketActivity.this,AdverActivity.class);
                        intent.putExtra("name",ticketBean.getName());
                        intent.putExtra("url",ticketBean.getLink());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every return to the foreground the adapter is rebuilt with an empty list, so old
        // entries vanish until the new response arrives.
        myTicketAdapter = new MyTicketAdapter(this);
        myTicketAdapter.setTicketList(new ArrayList<TicketBean>());
        lv_ticket.setAdapter(myTicketAdapter);
        _progressDialog.show();
        // Ticket type "0" is requested, with the user id and phone number read from shared
        // preferences.
        _ticketPresenter.getTicketList("userId", SharedPHelper.getValue(this, "userinfo_userid"), "mobile", SharedPHelper.getValue(this, "userinfo_phone"), "type", "0");
    }

    Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TicketPresenter.FLAG_GET_TICKET:
                    _ticketList = (List<TicketBean>) msg.obj;
                    // A null result leaves the views as they are, an empty list shows the
                    // placeholder image and text, and a non-empty list hides them and fills the
                    // adapter.
                    if(_ticketList != null){
                        if(_ticketList.size() != 0){
                            iv_flag_iamge.setVisibility(View.GONE);
                            tv_flag_text.setVisibility(View.GONE);
                            myTicketAdapter.setTicketList(_ticketList);
                            myTicketAdapter.notifyDataSetChanged();
                        }else {
                            iv_flag_iamge.setVisibility(View.VISIBLE);
                            tv_flag_text.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    };
}
