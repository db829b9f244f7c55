/*
 * Shows the app version and links to the business, feedback and service-agreement screens, and
 * drives sharing of the app. initData builds a SharePresenter with the shared progress dialog and
 * MyHandler. Tapping the share row shows the dialog and requests share info. The presenter reports
 * back through MyHandler with FLAG_SHARE_INFO and a ShareInfoBean, which showShare turns into a
 * OnekeyShare panel. initData must run before any click, since the share case uses the dialog and
 * presenter it creates.
 */
package com.selterex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.selterex.R;
import com.selterex.bean.ShareInfoBean;
import com.selterex.presenter.SharePresenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SystemUtil;
import com.selterex.widget.CustomTitle;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private CustomTitle ct_title;
    private TextView tv_version;
    private RelativeLayout rl_user_suggest, rl_about_share, rl_business;
    private TextView tv_service_agreement_01, tv_service_agreement_02;
    /**
     * 分享handler
     */
    private MyHandler _handler;
    /**
     * fragment管理器
     */
    private FragmentManager mFragmentManager;
    /**
     * 分享Presenter
     */
    private SharePresenter mSharePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        ct_title = (CustomTitle) findViewById(R.id.ct_title);
        ct_title.showLeftButton();
        ct_title.setTitleValue("关于我们");
        tv_version = (TextView) findViewById(R.id.tv_version);
        rl_business = (RelativeLayout) findViewById(R.id.rl_business);
        rl_user_suggest = (RelativeLayout) findViewById(R.id.rl_user_suggest);
        rl_about_share = (RelativeLayout) findViewById(R.id.rl_about_share);
        tv_service_agreement_01 = (TextView) findViewById(R.id.tv_service_agreement_01);
        tv_service_agreement_02 = (TextView) findViewById(R.id.tv_service_agreement_02);
    }

    private void initData() {
        // Version text is the installed package's versionName prefixed with "v.".
        tv_version.setText("v." + SystemUtil.getInstance(this).getSysPackageInfo().versionName);
        _handler = new MyHandler();
        mFragmentManager = getSupportFragmentManager();
        // _progressDialog is inherited from BaseActivity; the presenter gets the same dialog that
        // onClick shows before a share request.
        _progressDialog = ProgressDialogUtils.createLineLoadingDialog(AboutUsActivity.this, "");
        mSharePresenter = new SharePresenter(this, mFragmentManager, _progressDialog);
        mSharePresenter.set_handler(_handler);
    }

    private void initListener() {
        ct_title.setLeftButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }
        });
        rl_business.setOnClickListener(this);
        rl_user_suggest.setOnClickListener(this);
        rl_about_share.setOnClickListener(this);
        tv_service_agreement_01.setOnClickListener(this);
        tv_service_agreement_02.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_about_share://分享
                _progressDialog.show();
                // Only the request starts here; the presenter's answer arrives later in MyHandler,
                // which then opens the share panel.
                mSharePresenter.getShareInfo("code", "1000");
                break;
            case R.id.rl_business:
                startActivity(new Intent(this, BusinessActivity.class));
                break;
            case R.id.rl_user_suggest:
                // Feedback opens only when checkLogin() returns true; otherwise the tap does
                // nothing more here.
                if (checkLogin()) {
                    startActivity(new Intent(this, UserSuggestActivity.class));
                }
                break;
            // Both agreement links start ServiceAndAboutActivity with from=service, so they open
            // the same page.
            case R.id.tv_service_agreement_01:
                Intent intent = new Intent();
                intent.setClass(AboutUsActivity.this, ServiceAndAboutActivity.class);
                intent.putExtra("from", "service");
                startActivity(intent);
                break;
            case R.id.tv_service_agreement_02:
                Intent _intent = new Intent();
                _intent.setClass(AboutUsActivity.this, ServiceAndAboutActivity.class);
                _intent.putExtra("from", "service");
                startActivity(_intent);
                break;
            default:
                break;
        }
    }

    /**
     * 分享
     */
    private void showShare(ShareInfoBean sib) {
        // The SDK is initialised on each share before the panel is built; the bean's link URL
        // serves as title, page and site link, and its remark as both text and comment.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle(sib.getTitle());
        oks.setTitleUrl(sib.getLinkUrl());
        oks.setText(sib.getRemark());
        oks.setImageUrl(sib.getIcon());
        oks.setUrl(sib.getLinkUrl());
        oks.setComment(sib.getRemark());
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(sib.getLinkUrl());
        // 启动分享GUI
        oks.show(AboutUsActivity.this);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj is cast to ShareInfoBean, so the presenter must send that type with this
                // flag; other message codes are ignored.
                case SharePresenter.FLAG_SHARE_INFO://分享
                    ShareInfoBean sib = (ShareInfoBean) msg.obj;
                    showShare(sib);
                    break;
                default:
                    break;
            }
        }
    }
}
