/*
 * Uploads a crash log and reports the outcome to a Handler. On success uploadCrashLog shows a
 * toast containing the raw response and sends FLAG_UPLOAD_CRASH. On failure it may toast the
 * server message and always sends FLAG_FAILURE. setHandler must run before the upload.
 */
package com.selterex.presenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.FlagMessageBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;

public class CrashLogPresenter extends BasePresenter {
    public final static int FLAG_UPLOAD_CRASH = 0;
    /**
     * Negative so the Handler can tell failure apart from the zero success code.
     */
    public final static int FLAG_FAILURE = -100;
    private final String SERVER_FN_CRASH = "appMobile/bugRecord";
    private Handler _handler;
    public CrashLogPresenter(Context _context, FragmentManager _fragmentManager, ProgressDialog _progressDialog) {
        this._context = _context;
        this._fragmentManager = _fragmentManager;
        this._progressDialog = _progressDialog;
    }

    public void setHandler(Handler _handler) {
        this._handler = _handler;
    }


    public void uploadCrashLog(Object... kvs){
        NetConnection.ISuccessCallback _sucCallBack = new NetConnection.ISuccessCallback() {
            public void onSuccess(String result) {
                try {
                    dismissDialog();
                    Toast.makeText(_context, "上传log成功:"+result, Toast.LENGTH_SHORT).show();
                    // Sent with an empty string as obj, so the Handler gets no data from the
                    // response.
                    _handler.sendMessage(_handler.obtainMessage(FLAG_UPLOAD_CRASH, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        NetConnection.IFailCallback _failCallBack = new NetConnection.IFailCallback() {
            public void onFail(String result) {
                dismissDialog();
                FlagMessageBean _flagMessage = JSON.parseObject(result, FlagMessageBean.class);
                if (_flagMessage != null) {
                    // A flag other than "0" shows nothing, but FLAG_FAILURE is still sent below.
                    if (_flagMessage.getFlag().equals("0")) {
                        Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                _handler.sendMessage(_handler.obtainMessage(FLAG_FAILURE, ""));
            }
        };
        new NetConnection(_context, "http://app.selterex.example/" + SERVER_FN_CRASH, Config.Method_POST, _sucCallBack, _failCallBack, kvs);
    }
}
