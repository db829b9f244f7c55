/*
 * A settings screen that opens the profile page for logged-in users, shows the about and service
 * pages, clears the app cache, checks for a newer app version and logs the user out. onCreate
 * binds views, then initData sets the title, shows the current cache size and builds the loading
 * dialog, MyHandler and HomePresenter, and finally initListener sends every row to onClick. The
 * version check is started through the presenter, and MyHandler, registered on it, handles the
 * FLAG_UPDATE_APK_SUCCESS and FLAG_UPDATE_APK_FAIL messages. Login state is the "userinfo_userid"
 * value in SharedPHelper, where an empty string means logged out, and onResume reads it again each
 * time the screen returns.
 */
package com.selterex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selterex.R;
import com.selterex.bean.UpdateBean;
import com.selterex.bean.UserBean;
import com.selterex.constant.Config;
import com.selterex.presenter.HomePresenter;
import com.selterex.utils.DataCleanManager;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.utils.SystemUtil;
import com.selterex.view.NoButtonDialog;
import com.selterex.view.UpdateVersionDialog;
import com.selterex.view.WithButtonDialog;
import com.selterex.widget.CustomTitle;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity so anonymous listeners, such as the logout confirmation, can use it as a
     * Context.
     */
    private Context context;
    private CustomTitle ct_title;
    private RelativeLayout rl_setting_update_info;
    private RelativeLayout rl_setting_about_us;
    private RelativeLayout rl_setting_kzl_service;
    private RelativeLayout rl_setting_delete_cache;
    private RelativeLayout rl_setting_check_update;
    private TextView tv_setting_cache;
    private Button btn_exit;

    private FragmentManager _fragmentManager;
    /**
     * Built in initData before the presenter, so it can be passed to the presenter through
     * setHandler.
     */
    private MyHandler _handler;
    //检查更新
    private static HomePresenter _homePresenter;
    private static UpdateVersionDialog _updateVersionDialog = null;
    private static UpdateBean updateBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must be set before the dialogs run, because the logout listener reads it.
        context = this;
        initView();
        initData();
        initListener();
    }

    /**
     * 绑定控件
     */
    private void initView() {
        ct_title = (CustomTitle) findViewById(R.id.ct_title);
        rl_setting_update_info = (RelativeLayout) findViewById(R.id.rl_setting_update_info);
        rl_setting_about_us = (RelativeLayout) findViewById(R.id.rl_setting_about_us);
        rl_setting_kzl_service = (RelativeLayout) findViewById(R.id.rl_setting_kzl_service);
        rl_setting_delete_cache = (RelativeLayout) findViewById(R.id.rl_setting_delete_cache);
        rl_setting_check_update = (RelativeLayout) findViewById(R.id.rl_setting_check_update);
        tv_setting_cache = (TextView) findViewById(R.id.tv_setting_cache);
        btn_exit = (Button) findViewById(R.id.btn_exit);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        ct_title.setTitleValue("设置");
        ct_title.setLeftButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The size is computed once here; clearing the cache later replaces the text directly
        // without computing it again.
        tv_setting_cache.setText(getCacheSize());

        _fragmentManager = getSupportFragmentManager();

        // _progressDialog is inherited from BaseActivity and handed to the presenter.
        _progressDialog = ProgressDialogUtils.createLineLoadingDialog(this, "");
        //----------检查更新加载 handler 和 presenter----------------
        _handler = new MyHandler();
        _homePresenter = new HomePresenter(this, _fragmentManager, _progressDialog);
        _homePresenter.setHandler(_handler);
    }

    @Override
    public void onResume() {
        super.onResume();
        //判断是否登录
        if ("".equals(SharedPHelper.getValue(this, "userinfo_userid"))) {
            btn_exit.setVisibility(View.INVISIBLE);
        } else {
            btn_exit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取缓存大小
     *
     * @return
     */
    private String getCacheSize() {
        // Adds the internal cache folder size and, only when external storage is mounted, the
        // external cache folder size, then formats the byte total. If a size call throws, the
        // exception is logged and whatever was summed so far is formatted, for example 0 when the
        // internal call fails.
        long cacheLength = 0;
        try {
            cacheLength = DataCleanManager.getFolderSize(getCacheDir());
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cacheLength += DataCleanManager.getFolderSize(getExternalCacheDir());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DataCleanManager.getFormatSize(cacheLength);
    }

    /**
     * 为控件添加监听
     */
    private void initListener() {
        rl_setting_update_info.setOnClickListener(this);
        rl_setting_about_us.setOnClickListener(this);
        rl_setting_kzl_service.setOnClickListener(this);
        rl_setting_delete_cache.setOnClickListener(this);
        rl_setting_check_update.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
    }

    /**
     * Asks for confirmation before logging out. Confirming clears the stored user id, phone and
     * head image, resets Config.user, removes the push alias, signs off analytics and closes the
     * screen.
     */
    private void showExitRemindDialog() {
        WithButtonDialog withButtonDialog = new WithButtonDialog();
        withButtonDialog.setContentText("確定登出吗？");
        withButtonDialog.setComfirmText("登出");
        withButtonDialog.setCancelable(false);
        withButtonDialog.setOnConfirmClickListener(new WithButtonDialog.OnConfirmClickListener() {
            @Override
            public void onComfirmClicked() {
                // 在清空登录信息前取出用户id，用于删除推送别名
                String userId = SharedPHelper.getValue(context, "userinfo_userid");
                SharedPHelper.putValue(SettingActivity.this, "userinfo_userid", "");
                SharedPHelper.putValue(SettingActivity.this, "userinfo_phone", "");
                SharedPHelper.putValue(SettingActivity.this, "traininfo_head_image", "");
                Config.user = new UserBean();

                //删除别名
                PushAgent mPushAgent = PushAgent.getInstance(context);
                // A failure to remove the alias is only logged, so logout still completes.
                try {
                    mPushAgent.deleteAlias(userId, "CRHkzl_Client");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MobclickAgent.onProfileSignOff();
                finish();
            }
        });
        withButtonDialog.show(getSupportFragmentManager(), "");

    }

    /**
     * 清除缓存提醒对话框
     */
    private void showClearCacheRemindDialog() {
        // The cache is cleared only after confirmation; cleanApplicationData runs on the main
        // thread, then the label is set to the no-cache text and a notice dialog follows.
        WithButtonDialog withButtonDialog = new WithButtonDialog();
        withButtonDialog.setContentText("確定清空所有缓存？");
        withButtonDialog.setCancelable(false);
        withButtonDialog.setOnConfirmClickListener(new WithButtonDialog.OnConfirmClickListener() {
            @Override
            public void onComfirmClicked() {
                DataCleanManager.cleanApplicationData(SettingActivity.this);
                tv_setting_cache.setText("暂无缓存");
                showClearMsg();
            }
        });
        withButtonDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 显示已清除提醒的对话框
     */
    public void showClearMsg() {
        NoButtonDialog noButtonDialog = new NoButtonDialog();
        noButtonDialog.setCancelable(false);
        noButtonDialog.setContentText("缓存已清除");
        //设置点击事件
        noButtonDialog.setOnViewClickListener(new NoButtonDialog.OnViewClickListener() {
            @Override
            public void onViewClicked() {
            }
        });
        noButtonDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click; only its target class and extras change with the row.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_setting_update_info:
                //已登录则跳转到个人信息
                if (checkLogin()) {
                    intent.setClass(this, MineInfoActivity.class);
                    startActivity(intent);
                }
                break;
            //关于我们
            case R.id.rl_setting_about_us:
                intent.setClass(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            //康之旅服务
            case R.id.rl_setting_kzl_service:
                intent.setClass(this, ServiceAndAboutActivity.class);
                // The "from" value "service" makes ServiceAndAboutActivity load the service page
                // and title.
                intent.putExtra("from", "service");
                startActivity(intent);
                break;
            //清除缓存
            case R.id.rl_setting_delete_cache:
                showClearCacheRemindDialog();
                break;
            //检查更新
            case R.id.rl_setting_check_update:
                // Sends the installed versionName to the presenter together with the literal
                // arguments "versionCode", "sysCode" and "1".
                _homePresenter.getSysVersionNew("versionCode", SystemUtil.getInstance(this).getSysPackageInfo().versionName, "sysCode", "1");
                break;
            //退出当前账号
            case R.id.btn_exit:
                showExitRemindDialog();
                break;
        }
    }

    /**
     * A non-static inner class, so it holds this activity and can show toasts and dialogs on it.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //检测更新成功
                case HomePresenter.FLAG_UPDATE_APK_SUCCESS:
                    // A null msg.obj under the success flag is reported like a failed check.
                    updateBean = (UpdateBean) msg.obj;
                    if (updateBean != null) {
                        // getIsUpdate() of 0 means an update is offered and the dialog is shown;
                        // any other value reports the installed version as current.
                        if (updateBean.getIsUpdate() == 0) {
                            // The dialog also receives this handler; each offered update replaces
                            // the static dialog with a new one.
                            _updateVersionDialog = new UpdateVersionDialog(SettingActivity.this, R.style.updateDialog, this);
                            // Enforcement 1 marks the update as compulsory; any other value leaves
                            // it optional.
                            if (updateBean.getEnforcement() == 1) {
                                _updateVersionDialog.setCompelUpdate(true);
                            }
                            _updateVersionDialog.setUpdateContent(updateBean.getUpdateLog());
                            _updateVersionDialog.setUpdateUrl(updateBean.getApkUrl());
                            _updateVersionDialog.show();
                        } else {
                            Toast.makeText(SettingActivity.this, "版本已是最新", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SettingActivity.this, "检查更新失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                //检测更新失败
                case HomePresenter.FLAG_UPDATE_APK_FAIL:
                    Toast.makeText(SettingActivity.this, "检查更新失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
