/*
 * Fetches share data by POST and passes the first entry of the parsed result list to a Handler
 * under FLAG_SHARE_INFO. On failure it reads a msg field from the JSON body and toasts it. In both
 * paths the progress dialog is dismissed last, after the message or toast.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.forparse.ShareInfoParseBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取分享数据的逻辑类
 */
public class SharePresenter extends BasePresenter {

    private Handler _handler;

    private final String SERVER_FN_ADVER = "appAdvertise/getShareInfo";

    public static final int FLAG_SHARE_INFO = 1;

    public SharePresenter(Context context, FragmentManager fragmentManager, Dialog progressDialog) {
        this._context = context;
        this._fragmentManager = fragmentManager;
        this._progressDialog = progressDialog;
    }

    public void set_handler(Handler _handler) {
        this._handler = _handler;
    }

    public void getShareInfo(Object... objects) {
        new NetConnection(_context, "https://app.server.example/appAdvertise/getShareInfo", Config.Method_POST, new NetConnection.ISuccessCallback() {
            @Override
            public void onSuccess(String result) {
                ShareInfoParseBean sipb = JSON.parseObject(result, ShareInfoParseBean.class);
                // Only index 0 of getResult() is forwarded; any further entries are dropped.
                _handler.sendMessage(_handler.obtainMessage(FLAG_SHARE_INFO, sipb.getResult().get(0)));
                dismissDialog();
            }
        }, new NetConnection.IFailCallback() {
            @Override
            public void onFail(String result) {
                // Pre-set so the toast can still be shown when the body is not JSON or has no msg
                // key. The JSONException is printed, and execution continues with msg at this
                // initial value.
                String msg = "";
                try {
                    JSONObject json = new JSONObject(result);
                    msg = json.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(_context, msg, Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        }, objects);
    }

}
