/*
 * Shows the store order list layout under a titled bar whose back button closes the activity.
 * initView has to run before setListener, because the listener is attached to the bound title
 * view.
 */
package com.selterex.activity;

import android.os.Bundle;
import android.view.View;

import com.selterex.R;
import com.selterex.widget.CustomTitle;

public class ShopOrderActivity extends BaseActivity{
    private CustomTitle customTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order_list);

        initView();
        init();
        setListener();
    }

    /**
     * 绑定控件
     */
    private void initView() {
        customTitle = (CustomTitle) findViewById(R.id.custom_title);
        customTitle.setTitleValue("商城订单");
        customTitle.showLeftButton();
        customTitle.getLeftBtn().setImageResource(R.mipmap.title_common_back);
    }

    private void init() {

    }

    private void setListener() {
        // The back button is the only view given a listener, so it finishes the activity directly
        // instead of going through a shared onClick.
        customTitle.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopOrderActivity.this.finish();
            }
        });
    }
}
