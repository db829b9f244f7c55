/*
 * Lists the user's saved shipping addresses and opens AddressDetailActivity to add or edit one.
 * Each onResume shows the progress dialog and asks AddressPresenter for all addresses of the
 * stored user id and phone. The presenter answers through _handle with FLAG_QUERY_ADDRESS, and the
 * handler swaps the list into AddressShowAdapter. Because the query runs in onResume rather than
 * onCreate, the list is reloaded whenever the user comes back from the detail screen.
 */
package com.selterex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selterex.R;
import com.selterex.adapter.AddressShowAdapter;
import com.selterex.bean.AddressBean;
import com.selterex.presenter.AddressPresenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.widget.CustomTitle;

import java.util.List;

public class AddressActivity extends BaseActivity {

    private CustomTitle ct_address_activity_title;
    private RelativeLayout rl_address_activity_add_address;
    private ListView lv_address_activity_history_address;
    private FragmentManager _fragmentManager;
    private AddressPresenter _addressPresenter;
    private AddressShowAdapter _addressShowAdapter;
    /**
     * Set only by _handle; the adapter and item clicks read this same list, so row positions line
     * up with its indices.
     */
    private List<AddressBean> _addressList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        // initData runs here in onCreate, so the dialog and presenter exist before the first
        // onResume uses them.
        initView();
        initListener();
        initData();

    }

    private void initView() {
        ct_address_activity_title = (CustomTitle) findViewById(R.id.ct_address_activity_title);
        rl_address_activity_add_address = (RelativeLayout) findViewById(R.id.rl_address_activity_add_address);
        lv_address_activity_history_address = (ListView) findViewById(R.id.lv_address_activity_history_address);
    }

    private void initListener() {
        ct_address_activity_title.setLeftButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressActivity.this.finish();
            }
        });
        rl_address_activity_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent _intent = new Intent();
                // Unlike an item tap, no addressId extra is passed here.
                _intent.setClass(AddressActivity.this, AddressDetailActivity.class);
                AddressActivity.this.startActivity(_intent);
            }
        });

        lv_address_activity_history_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list from the last query result; rows exist only once
                // that result has arrived.
                AddressBean _address = _addressList.get(position);
                Intent _intent = new Intent(AddressActivity.this, AddressDetailActivity.class);
                _intent.putExtra("addressId", _address.getAddressId());
                AddressActivity.this.startActivity(_intent);
            }
        });
    }

    private void initData() {
        _fragmentManager = getSupportFragmentManager();
        _progressDialog = ProgressDialogUtils.createLineLoadingDialog(AddressActivity.this, "");
        _addressPresenter = new AddressPresenter(AddressActivity.this, _fragmentManager, _progressDialog);
        // _handle is a field initialiser, so it is already set when onCreate reaches this call.
        _addressPresenter.setHandlder(_handle);
        ct_address_activity_title.setTitleValue("管理收货地址");
        _addressShowAdapter = new AddressShowAdapter(AddressActivity.this);
        // The adapter starts with no list; rows appear once _handle receives the query result.
        _addressShowAdapter.setList(null);
        lv_address_activity_history_address.setAdapter(_addressShowAdapter);
    }

    Handler _handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AddressPresenter.FLAG_QUERY_ADDRESS:
                    // The cast relies on the presenter sending a List<AddressBean> with this flag.
                    _addressList = (List<AddressBean>) msg.obj;
                    _addressShowAdapter.setList(_addressList);
                    _addressShowAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        _progressDialog.show();
        // Queries by the userinfo_userid and userinfo_phone values saved through SharedPHelper.
        _addressPresenter.queryUserAllAddress("userId", SharedPHelper.getValue(AddressActivity.this, "userinfo_userid"), "mobile", SharedPHelper.getValue(AddressActivity.this, "userinfo_phone"));
    }


}
