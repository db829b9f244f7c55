/*
 * Submits user feedback by POST and signals success to a Handler with an empty FLAG_USER_SUGGEST
 * message; the response body is not read. On failure it closes the progress dialog and toasts the
 * server message whenever the body parses. Unlike the other presenters here, it applies no flag
 * check.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.FlagMessageBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;

/**
 * 提交用户意见
 */
public class UserSuggestPresenter extends BasePresenter {

    private final String USER_SUGGEST = "appFeedback/createFeedback";

    private Handler _handler;

    public static final int FLAG_USER_SUGGEST = 0;

    public UserSuggestPresenter(Context context, FragmentManager fragmentManager, Dialog progressDialog) {
        this._context = context;
        this._fragmentManager = fragmentManager;
        this._progressDialog = progressDialog;
    }

    /**
     * Returns the handler set through setHandler; it is null until that call.
     */
    public Handler getHandler() {
        return _handler;
    }

    public void setHandler(Handler _handler) {
        this._handler = _handler;
    }

    /**
     * 提交用户反馈意见
     * @param objects
     */
    public void uploadFeedBack(Object... objects) {
        new NetConnection(_context, "https://app.server.example/appFeedback/createFeedback", Config.Method_POST,
                new NetConnection.ISuccessCallback() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                // Carries no payload: the what code alone tells the receiver that the success
                // callback ran.
                _handler.sendEmptyMessage(FLAG_USER_SUGGEST);
            }
        }, new NetConnection.IFailCallback() {
            @Override
            public void onFail(String result) {
                dismissDialog();
                FlagMessageBean _flagMessage = JSON.parseObject(result, FlagMessageBean.class);
                if (_flagMessage != null) {
                    Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, objects);
    }

}
