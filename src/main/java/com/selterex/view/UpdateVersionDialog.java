/*
 * Update prompt dialog: it shows a title and release text, and its update button starts an APK
 * download from updateUrl through ApkDownLoad. The setters feed onCreate, which runs when the
 * dialog is first shown, so title, content and the compulsory flag must be set before show; the
 * URL is read only when the button is clicked. In optional mode, the cancel button is made
 * visible, and both declining and starting the update send message 0 to the Handler if there is
 * one. In compulsory mode, the back key sends the user to the home screen and ends the process.
 */
package com.selterex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterex.R;
import com.selterex.utils.ApkDownLoad;

public class UpdateVersionDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private Button btn_regist;
    private Button btn_cancel;
    private ImageView iv_close;
    private TextView tv_update_content;
    //更新内容
    private String updateContent = "有可更新的版本，是否更新？";
    ///版本升级标题
    private String updateTitle = "当前版本已过期";
    //版本更新地址
    private String updateUrl;
    //是否强制更新
    private boolean isCompelUpdate;

    /**
     * Optional; when present it receives message 0 whenever the user declines the update or
     * starts an optional one, so the caller goes on.
     */
    private Handler handler;

    /**
     * This constructor and the one taking a cancel listener leave the Handler null, so no message
     * 0 is sent from dialogs built with them.
     */
    public UpdateVersionDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public UpdateVersionDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        this.handler = handler;
        init(context);
    }


    public UpdateVersionDialog(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        init(context);
    }

    public UpdateVersionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Passes cancelable and the cancel listener on to Dialog; no Handler is set.
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_version_dialog);
        // Touching outside the dialog does not close it, so the user must use the buttons or the
        // back key.
        setCanceledOnTouchOutside(false); // 外部点击不取消
        ///版本提示标题
        this.setTitle(updateTitle);

        // 获取各个组件
        tv_update_content = (TextView) findViewById(R.id.regist_tip_dialog_tv_home_advertising);
        btn_regist = (Button) findViewById(R.id.regist_tip_dialog_btn_update);
        btn_cancel = (Button) findViewById(R.id.regist_tip_dialog_btn_cancel);
        // 填充更新内容

        tv_update_content.setText(updateContent.replace("\\r\\n", "\r\n "));

        // 设置监听
        btn_regist.setOnClickListener(this);
        // Only optional updates get a visible cancel button with a listener; in compulsory mode
        // the button keeps the visibility set in the layout and has no click handler.
        if (!isCompelUpdate) {
            //设置是否强制更新
            //非强制更新的显示取消按钮并设置事件

            btn_cancel.setVisibility(View.VISIBLE);

            btn_cancel.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_tip_dialog_btn_update:// 开始更新
                Toast.makeText(mContext, "开始更新", Toast.LENGTH_SHORT).show();
                // Starts the download with the application context and the URL from setUpdateUrl,
                // then closes the dialog.
                new ApkDownLoad(getContext().getApplicationContext(), updateUrl, "康之旅", "版本升级").execute();
                // Message 0 goes out only for optional updates; for a compulsory one the caller
                // receives no message here.
                if (!isCompelUpdate && handler != null) {
                    handler.sendEmptyMessage(0);
                }
                this.dismiss();
                break;
            case R.id.regist_tip_dialog_btn_cancel:// 取消
            {
                // Declining sends message 0 whenever a Handler exists, then closes the dialog.
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
                this.dismiss();
                break;
            }

        }
    }

    /**
     * 设置更新内容
     * @param updateContent
     */
    public void setUpdateContent(String updateContent) {
        // Text set here is shown in onCreate after each literal backslash-r-backslash-n sequence
        // is turned into a real CR LF followed by a space, so text after such an escape starts on
        // a new line indented by one space.
        this.updateContent = updateContent;

    }

    /**
     * 设置更新标题
     * @param updateTitle
     */
    public void setUpdateTitle(String updateTitle){
        this.updateTitle = updateTitle;
    }

    /**
     * 设置更新地址
     * @param updateUrl
     */
    public void setUpdateUrl(String updateUrl){
        this.updateUrl = updateUrl;
    }

    /**
     * 设置是否强制更新
     * @param isCompelUpdate
     */
    public void setCompelUpdate(boolean isCompelUpdate) {
        this.isCompelUpdate = isCompelUpdate;
    }

    /***
     * 监听返回键，强制更新时退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays false for any key other than back while the update is compulsory, so the dialog
        // leaves those keys unhandled.
        boolean b = false;


        if (isCompelUpdate && keyCode == KeyEvent.KEYCODE_BACK) {
            // Back during a compulsory update opens the home screen, and then System.exit ends the
            // whole process, so the app does not go on past this prompt.
            Intent intent= new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            mContext.startActivity(intent);
            System.exit(0);// 退出程序
        } else if (!isCompelUpdate) {
            // In optional mode, back sends message 0 first; then every key goes to the default
            // Dialog handling, which supplies the return value.
            if (handler != null && keyCode == KeyEvent.KEYCODE_BACK) {
                handler.sendEmptyMessage(0);
            }
            b = super.onKeyDown(keyCode, event);
        }


        return b;
    }


}
