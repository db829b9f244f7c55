/*
 * Requests order information for a product page with a POST through NetConnection and closes the
 * progress dialog on either outcome. The success callback ignores the response body. The failure
 * callback toasts a fixed prefix joined to the raw failure string.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.selterex.constant.Config;
import com.selterex.http.NetConnection;

public class ProdDetailsPresenter extends BasePresenter {

    /**
     * These fields are declared private here, separate from any same-named fields of
     * BasePresenter; the constructor fills these ones.
     */
    private Context     _context;
    private Dialog      _progressDialog;

    private FragmentManager _fragmentManager;

    private Handler _handler;
    private static final String SERVER_FN = "order/getOrderInfo";

    public ProdDetailsPresenter(Context context, Dialog progressDialog) {
        _context = context;
        _progressDialog = progressDialog;
    }

    public void setHandler(Handler handler) {
        _handler = handler;
    }

    /**
     * 获取订单信息
     */
    private void getProdDetail(Object... objects) {

        NetConnection.ISuccessCallback _sucCallBack = new NetConnection.ISuccessCallback() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
            }
        };

        NetConnection.IFailCallback _failCallBack = new NetConnection.IFailCallback() {
            @Override
            public void onFail(String result) {
                dismissDialog();
                // The whole result string is appended as it is, so a long or structured failure
                // body appears in full in the toast.
                Toast.makeText(_context, "获取验证码失败:" + result, Toast.LENGTH_SHORT).show();
            }
        };

        new NetConnection(_context, "https://app.server.example/order/getOrderInfo", Config.Method_POST,
                _sucCallBack, _failCallBack, objects);
    }
}
