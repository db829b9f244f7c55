/*
 * Fetches a coupon list from the server and hands it to the UI. getCoupon posts the caller's
 * key/value pairs to a single endpoint. On success the JSON body is parsed into a CouponParseBean,
 * cached in this presenter and posted to the Handler; on failure at most a toast appears.
 * setHandler must be called before a successful response arrives.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.FlagMessageBean;
import com.selterex.bean.forparse.CouponParseBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;

public class CouponPresenter extends BasePresenter {

    private final String GET_COUPON = "tp/getCashListByPhone";

    public static final int FLAG_COUPON_SUCCESS = 0;

    private Handler _handler;

    private CouponParseBean couponParseBean = null;

    public CouponParseBean getCouponParseBean() {
        return couponParseBean;
    }

    public void setCouponParseBean(CouponParseBean couponParseBean) {
        this.couponParseBean = couponParseBean;
    }

    public CouponPresenter(Context _context,FragmentManager _fragmentManager, Dialog _progressDialog) {
        this._context = _context;
        this._fragmentManager = _fragmentManager;
        this._progressDialog = _progressDialog;
    }

    public void setHandler(Handler _handler) {
        this._handler = _handler;
    }

    /**
     * kvs are handed unchanged to NetConnection as the request parameters, and no reference to the
     * NetConnection is kept.
     */
    public void getCoupon(Object... kvs) {
        NetConnection.ISuccessCallback _sucCallBack = new NetConnection.ISuccessCallback() {
            public void onSuccess(String result) {
                try {
                    dismissDialog();
                    CouponParseBean couponParseBean = JSON.parseObject(result, CouponParseBean.class);
                    // A null parse result sends no message, so the Handler hears nothing; any
                    // exception here, such as one from malformed JSON, is only printed.
                    if (couponParseBean != null) {
                        setCouponParseBean(couponParseBean);
                        _handler.sendMessage(_handler.obtainMessage(FLAG_COUPON_SUCCESS, couponParseBean));
                    }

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
                    // Only a flag of "0" shows the server message; other flags fail silently, and
                    // no failure message reaches the Handler.
                    if (_flagMessage.getFlag().equals("0")) {
                        Toast.makeText(_context, _flagMessage.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        new NetConnection(_context, "http://app.selterex.example/" + GET_COUPON, Config.Method_POST, _sucCallBack, _failCallBack, kvs);
    }

}
