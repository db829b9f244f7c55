/*
 * Base screen class whose lifecycle hooks come in pairs: EventBus registration in onCreate matches
 * unregistration in onDestroy, and the analytics onResume call matches onPause. Subclasses that
 * override these hooks must call super to keep each pair balanced. It also closes a subclass's
 * waiting dialog on destroy and offers small helpers for opening screens, checking login and
 * wiring a back title.
 */
package com.selterex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selterex.data.BusEventMsg;
import com.selterex.utils.SharedPHelper;
import com.selterex.widget.CustomTitle;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 所有界面的基类：EventBus 注册、友盟统计、等待框、登录判断
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 等待Dialog，子类创建后交给presenter，界面销毁时关闭
     */
    protected Dialog _progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the bus from holding on to a
        // destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Dismissing a dialog that is still showing when its activity is destroyed avoids a
        // leaked-window error.
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * EventBus 主线程事件，子类按需覆盖
     */
    public void onEventMainThread(BusEventMsg msg) {
    }

    /**
     * 打开界面，extras 不为空时一并传入
     */
    protected void openActivity(Class<?> cls, Bundle extras) {
        Intent _intent = new Intent(this, cls);
        if (extras != null) {
            _intent.putExtras(extras);
        }
        startActivity(_intent);
    }

    /**
     * 已登录返回true；未登录打开登录界面并返回false
     */
    protected boolean checkLogin() {
        // Login is judged only by a non-empty stored user id; the caller decides whether to finish
        // when this returns false.
        if (!SharedPHelper.getValue(this, "userinfo_userid").equals("")) {
            return true;
        }
        startActivity(new Intent(this, LoginActivity.class));
        return false;
    }

    /**
     * 标题栏显示标题和返回键，点返回键关闭当前界面
     */
    protected void initBackTitle(CustomTitle title, String text) {
        title.showLeftButton();
        title.setTitleValue(text);
        title.setLeftButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 关闭当前界面
     */
    protected void exit() {
        finish();
    }
}
