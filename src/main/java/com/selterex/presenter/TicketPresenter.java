/*
 * Loads the user's tickets by POST and posts them to a Handler as a List of TicketBean under
 * FLAG_GET_TICKET. The class stands alone rather than extending BasePresenter, so it holds its own
 * context, dialog and dismissDialog. setHandle must be called before a response arrives. Failures
 * close the dialog and may toast the server's message.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.FlagMessageBean;
import com.selterex.bean.TicketBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;

import java.util.List;

/**
 * 获取车票信息
 */
public class TicketPresenter {
    public static final String GET_TICKET = "appUsers/getUserTicket";

    public static final int FLAG_GET_TICKET = 0;

    protected Context         _context;
    protected Dialog          _progressDialog;

    protected FragmentManager _fragmentManager;

    private Handler _handle;

    public TicketPresenter(Context context, FragmentManager fragmentManager, Dialog progressDialog) {
        this._context = context;
        this._fragmentManager = fragmentManager;
        this._progressDialog = progressDialog;
    }

    public void setHandle(Handler handle) {
        this._handle = handle;
    }

    /**
     * 获取车票信息
     * @param objects
     */
    public void getTicketList(Object... objects) {
        NetConnection.ISuccessCallback _sucCallBack = new NetConnection.ISuccessCallback() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                // The response is read as a top-level JSON array, and each element is parsed into
                // a TicketBean. If parsing yields null, no message is sent and the receiver hears
                // nothing.
                List<TicketBean> _ticketList = JSON.parseArray(result, TicketBean.class);
                if (_ticketList != null) {
                    _handle.sendMessage(_handle.obtainMessage(FLAG_GET_TICKET, _ticketList));
                }
            }
        };

        NetConnection.IFailCallback _failCallBack = new NetConnection.IFailCallback() {
            @Override
            public void onFail(String result) {
                // The dialog closes before parsing begins, so it is dismissed whatever the body
                // holds.
                dismissDialog();
                // The toast needs flag "0".
                FlagMessageBean _flagMessage = JSON.parseObject(result, FlagMessageBean.class);
                if (_flagMessage != null) {
                    if (_flagMessage.getFlag().equals("0")) {
                        Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        new NetConnection(_context, "https://app.server.example/appUsers/getUserTicket",
                Config.Method_POST, _sucCallBack, _failCallBack, objects);
    }

    /**
     * Public here, so callers can also close the dialog themselves; a null dialog is skipped.
     */
    public void dismissDialog() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
    }
}
