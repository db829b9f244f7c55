/*
 * Reports scanned ticket data by POST and returns the server's ticket information to a Handler.
 * Unlike the BasePresenter subclasses, it keeps its own context, dialog and dismissDialog. Success
 * sends FLAG_SWEEP_TICKET_SUCCESS with the parsed SweepReturnParse. Failure always sends an empty
 * FLAG_SWEEP_TICKET_FAIL and may also toast the server message.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.FlagMessageBean;
import com.selterex.bean.forparse.SweepReturnParse;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;

public class SweepTicketPresenter {

    public static final String SWEEP_TICKET_ADN_UPLOAD_INFO = "appTicket/reportTicketInfo";

    //成功获取票务信息
    public static final int FLAG_SWEEP_TICKET_SUCCESS = 0;

    //没有获取到票务信息
    public static final int FLAG_SWEEP_TICKET_FAIL = 1;

    private Context context;
    private FragmentManager fragmentManager;
    private Dialog progressDialog;

    private Handler handler;

    public SweepTicketPresenter(Context context, FragmentManager fragmentManager, Dialog progressDialog) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.progressDialog = progressDialog;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 上传扫描信息并获取车票信息
     * @param objects
     */
    public void sweepTicketAndUploadInfo(Object... objects) {
        new NetConnection(context, "https://app.server.example/appTicket/reportTicketInfo",
                Config.Method_POST, new NetConnection.ISuccessCallback() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                // The whole parsed object becomes the message's obj; the receiver casts it back to
                // SweepReturnParse.
                SweepReturnParse sweepReturnParse = JSON.parseObject(result, SweepReturnParse.class);
                handler.sendMessage(handler.obtainMessage(FLAG_SWEEP_TICKET_SUCCESS, sweepReturnParse));
            }
        }, new NetConnection.IFailCallback() {
            @Override
            public void onFail(String result) {
                dismissDialog();
                // The fail message goes out before the body is parsed, so the caller learns of the
                // failure whatever the body contains. The toast below is extra and needs flag "0".
                handler.sendEmptyMessage(FLAG_SWEEP_TICKET_FAIL);
                FlagMessageBean _flagMessage = JSON.parseObject(result, FlagMessageBean.class);
                if (_flagMessage != null) {
                    if (_flagMessage.getFlag().equals("0")) {
                        Toast.makeText(context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, objects);
    }

    /**
     * Accepts a null dialog, since the constructor stores whatever it is given.
     */
    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
