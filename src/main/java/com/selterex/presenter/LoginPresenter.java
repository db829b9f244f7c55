/*
 * Handles phone-number login and SMS verification codes. getSMSCode requests a code and sends
 * empty message 0 to the Handler on success. login posts the credentials, copies userId, mobile
 * phone and an optional head image into Config.user and shared preferences, then sends empty
 * message 1. It keeps its own context, dialog and Handler fields and its own dismissDialog.
 * set_handler must be called before either response arrives.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.FlagMessageBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;
import com.selterex.utils.SharedPHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {
    private static final String SERVER_FN = "appUsers/regOrLog";
    private static final String SERVER_FN_SMSCODE = "appUsers/sendSmsCode";

    private Context _context;
    private FragmentManager _fragmentManager;
    private Dialog _progressDialog;
    private Handler _handler;

    public LoginPresenter(Context _context,FragmentManager _fragmentManager, Dialog _progressDialog) {
        this._context = _context;
        this._fragmentManager = _fragmentManager;
        this._progressDialog = _progressDialog;
    }

    public void set_handler(Handler _handler) {
        this._handler = _handler;
    }

    public void login(Object... kvs) {
        new NetConnection(_context, "http://app.selterex.example/" + SERVER_FN, Config.Method_POST,
                new NetConnection.ISuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject _obj = new JSONObject(result);
                            // getString throws JSONException if userId or mobilePhone is absent;
                            // values set before the missing key stay set, no preferences are
                            // written and no message is sent.
                            Config.user.setUserId(_obj.getString("userId"));
                            Config.user.setMobile(_obj.getString("mobilePhone"));
                            if(_obj.has("headImage")) {
                                Config.user.setHeadImage(_obj.getString("headImage"));
                                // The head image is written to preferences and then read back, so
                                // Config.user ends up holding whatever SharedPHelper returns for
                                // that key.
                                SharedPHelper.putValue(_context,
                                                        "traininfo_head_image",
                                                        _obj.getString("headImage"));
                                Config.user.setHeadImage(SharedPHelper.getValue(_context,"traininfo_head_image"));
                            }

                            SharedPHelper.putValue(_context,"userinfo_userid",_obj.getString("userId"));
                            SharedPHelper.putValue(_context,"userinfo_phone",_obj.getString("mobilePhone"));

                            // Message 1 signals login success and is sent only after both
                            // preference writes.
                            _handler.sendEmptyMessage(1);
                        } catch (JSONException e) {
                            Toast.makeText(_context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }catch(Exception e){
                            Toast.makeText(_context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        // Runs after either catch as well, so the dialog closes whatever the parse
                        // outcome.
                        dismissDialog();
                    }
                }, new NetConnection.IFailCallback() {
            @Override
            public void onFail(String result) {
                dismissDialog();
                FlagMessageBean _flagMessage = JSON.parseObject(result, FlagMessageBean.class);
                if (_flagMessage != null) {
                        Toast.makeText(_context, _flagMessage.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        }, kvs);
    }

    public void getSMSCode(Object... kvs) {
        NetConnection.ISuccessCallback _sucCallBack = new NetConnection.ISuccessCallback() {
            public void onSuccess(String result) {
                Log.d("", "获取验证码成功返回数据:" + result);
                dismissDialog();
                // Message 0 carries no data; the response body is only logged.
                _handler.sendEmptyMessage(0);
            }
        };
        NetConnection.IFailCallback _failCallBack = new NetConnection.IFailCallback() {
            public void onFail(String result) {
                dismissDialog();
                    // The raw failure body is shown to the user instead of being parsed as in
                    // login.
                    Toast.makeText(_context, "获取验证码失败:"+result,Toast.LENGTH_SHORT).show();
            }
        };
        new NetConnection(_context, "http://app.selterex.example/" + SERVER_FN_SMSCODE, Config.Method_POST, _sucCallBack, _failCallBack, kvs);
    }

    /**
     * Null-checked, so the presenter works when no progress dialog was supplied.
     */
    private void dismissDialog() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
    }

}
