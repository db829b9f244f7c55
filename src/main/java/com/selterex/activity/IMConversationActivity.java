package com.selterex.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.mobileim.YWIMKit;
import com.selterex.KzlApplication;
import com.selterex.R;

/**
 * 聊天内容界面
 */
public class IMConversationActivity extends BaseActivity{

    private FragmentTransaction _transaction;
    private YWIMKit mIMKit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_conversation);
        mIMKit = KzlApplication.getIMKitInstance();
        // With no IM kit instance, nothing happens beyond showing the layout. Otherwise the kit's
        // conversation list fills the container.
        if (mIMKit != null) {
            _transaction = getSupportFragmentManager().beginTransaction();
            _transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            _transaction.replace(R.id.fl_im_conversation_container, mIMKit.getConversationFragment()).commit();

        }

    }
}
