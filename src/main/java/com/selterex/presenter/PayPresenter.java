/*
 * Fetches prepaid payment data for two payment channels and hands it to the UI thread through an
 * Android Handler. Each public method builds a success callback and a failure callback, then gives
 * both, with the caller's arguments, to a new NetConnection. On success the payload goes out as a
 * Message whose what is FLAG_ZHIFUBAO or FLAG_WX. On failure the progress dialog is closed and a
 * server message may be toasted. setHandler must be called before any response arrives, because
 * both success callbacks send through _handler.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.selterex.bean.FlagMessageBean;
import com.selterex.http.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPresenter extends BasePresenter {

    private Handler _handler;

    //接口常量
    public static final String SERVER_ZFB_FN = "appAlipay/getPayInfo";
    /**
     * Endpoint paths of the two requests; the methods below send to full addresses ending in these
     * same paths.
     */
    public static final String SERVER_WX_FN = "appWechatPay/getPayInfo";

    //回调常量
    public static final int FLAG_ZHIFUBAO = 11;
    /**
     * Message what codes: a handler switches on 11 for the payInfo string and 12 for a PayReq, so
     * the two values must stay distinct.
     */
    public static final int FLAG_WX = 12;

    public PayPresenter(Context context, Dialog progressDialog) {
        _context = context;
        _progressDialog = progressDialog;
    }

    public void setHandler(Handler handler) {
        _handler = handler;
    }

    /**
     * 获取支付宝预付单信息
     */
    public void getZhifubaoSignature(Object... objects) {

        // Expects a JSON object with a payInfo string. The dialog is dismissed first, so it closes
        // even when parsing fails. A missing key or malformed body throws JSONException, which is
        // only printed, so in that case the handler gets no message.
        NetConnection.ISuccessCallback _sucCallBack = new NetConnection.ISuccessCallback() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    String payInfo = json.getString("payInfo");

                    _handler.sendMessage(_handler.obtainMessage(FLAG_ZHIFUBAO, payInfo));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        NetConnection.IFailCallback _failCallBack = new NetConnection.IFailCallback() {
            @Override
            public void onFail(String result) {
                dismissDialog();
                // Failure bodies are parsed as FlagMessageBean. The message is toasted only when
                // flag equals "0"; any other flag, or a body that parses to null, ends silently
                // after the dialog closes.
                FlagMessageBean _flagMessage = (FlagMessageBean) JSON.parseObject(result, FlagMessageBean.class);
                if (_flagMessage != null) {
                    if (_flagMessage.getFlag().equals("0")) {
                        Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        new NetConnection(_context, "https://app.server.example/appAlipay/getPayInfo",
                0, _sucCallBack, _failCallBack, objects);

    }

    /**
     * 获取微信预付单信息
     */
    public void getWXSignature(Object... objects) {

        // Copies seven string fields from the response into a PayReq, reading the JSON key package
        // into packageValue because package is a Java keyword. Catching Exception means any
        // missing key drops the whole request: no message is sent, though the dialog was already
        // dismissed at the top of the try.
        NetConnection.ISuccessCallback _sucCallBack = new NetConnection.ISuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    dismissDialog();
                    JSONObject json = new JSONObject(result);

                    PayReq req = new PayReq();
                    req.appId		= json.getString("appId");
                    req.nonceStr	= json.getString("nonceStr");
                    req.packageValue	= json.getString("package");
                    req.partnerId	= json.getString("partnerId");
                    req.prepayId	= json.getString("prepayId");
                    req.sign		= json.getString("sign");
                    req.timeStamp	= json.getString("timeStamp");

                    _handler.sendMessage(_handler.obtainMessage(FLAG_WX, req));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        NetConnection.IFailCallback _failCallBack = new NetConnection.IFailCallback() {
            @Override
            public void onFail(String result) {
                dismissDialog();
                // Same flag "0" rule as the payInfo request: only that flag shows the server's
                // message.
                FlagMessageBean _flagMessage = (FlagMessageBean) JSON.parseObject(result, FlagMessageBean.class);
                if (_flagMessage != null) {
                    if (_flagMessage.getFlag().equals("0")) {
                        Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // Both callbacks are handed to the connection together with the caller's arguments,
        // unchanged.
        new NetConnection(_context, "https://app.server.example/appWechatPay/getPayInfo",
                0, _sucCallBack, _failCallBack, objects);

    }

}
