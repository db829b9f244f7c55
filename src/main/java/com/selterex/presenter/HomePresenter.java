/*
 * Makes the home screen's network calls for advertisements, banners, the latest app version and
 * crash-info upload. Each method posts caller key/value pairs to one endpoint and turns the result
 * into a Handler message. Its what value is one of the FLAG_ constants, positive for success and
 * negative for failure. getBanner's failure is the exception: it only shows a toast. All four
 * calls share the Handler from setHandler, which must be set before any response arrives.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.UpdateBean;
import com.selterex.bean.forparse.AdverParseBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;

public class HomePresenter extends BasePresenter {
    public static final int FLAG_BANNER = 1;
    public static final int FLAG_ADVER = 5;
    public static final int FLAG_UPDATE_APK_SUCCESS = 6;
    public static final int FLAG_UPLOAD_CRASH_INFO  = 7;
    
    public static final int FLAG_AD_FAIL = -8;
    public static final int FLAG_UPDATE_APK_FAIL = -7;
    public static final int FLAG_UPLOAD_CRASH_INFO_FAIL = -9;
    
    /**
     * getAD and getBanner both call this endpoint; the Handler tells their results apart only by
     * FLAG_ADVER versus FLAG_BANNER.
     */
    private final String SERVER_FN_ADVER = "appAdvertise/getAdvertiseList";
    private final String GET_APK_UPDATE = "appSysVersion/getSysVersionNew";
    private final String SERVER_FN_CRASH_INFO = "appMobile/bugRecord";
    
    private Handler _handler;

    public HomePresenter(Context context, FragmentManager _fragmentManager, Dialog _progressDialog) {
        this._context = context;
        this._fragmentManager = _fragmentManager;
        this._progressDialog = _progressDialog;
    }

    public void setHandler(Handler _handler) {
        this._handler = _handler;
    }

    public void getAD(Object... kvs) {
        new NetConnection(_context, "http://app.selterex.example/" + SERVER_FN_ADVER,
                Config.Method_POST,
                new NetConnection.ISuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The success path does not dismiss the progress dialog; the parsed
                        // advertise list goes to the Handler as msg.obj.
                        AdverParseBean atb = JSON.parseObject(result, AdverParseBean.class);
                        _handler.sendMessage(_handler.obtainMessage(FLAG_ADVER, atb.getAdvertise()));
                    }
                }, new NetConnection.IFailCallback() {
            @Override
            public void onFail(String result) {
                // Failure sends FLAG_AD_FAIL with an empty string and leaves the dialog as it is.
                _handler.sendMessage(_handler.obtainMessage(FLAG_AD_FAIL, ""));
            }
        }, kvs);
    }

    public void getBanner(Object... kvs) {
        new NetConnection(_context, "http://app.selterex.example/" + SERVER_FN_ADVER,
                Config.Method_POST,
                new NetConnection.ISuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        AdverParseBean atb = JSON.parseObject(result, AdverParseBean.class);
                        _handler.sendMessage(_handler.obtainMessage(FLAG_BANNER, atb.getAdvertise()));
                    }
                }, new NetConnection.IFailCallback() {
            @Override
            public void onFail(String result) {
                // Unlike getAD, a banner failure sends no Handler message, so the user only sees a
                // toast.
                dismissDialog();
                Toast.makeText(_context, "获取banner失败", Toast.LENGTH_SHORT).show();
            }
        }, kvs);

    }
    //请求服务器的APK版本号 是否有更新
    public void getSysVersionNew(Object... kvs) {
        new NetConnection(_context, "http://app.selterex.example/" + GET_APK_UPDATE,
                Config.Method_POST,
                new NetConnection.ISuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                    	// The whole parsed UpdateBean goes to the Handler as msg.obj unchecked,
                    	// and the dialog stays open on this path.
                    	UpdateBean updateBean = JSON.parseObject(result, UpdateBean.class);
                        _handler.sendMessage(_handler.obtainMessage(FLAG_UPDATE_APK_SUCCESS,updateBean));
                    }
                }, new NetConnection.IFailCallback() {
            @Override
            public void onFail(String result) {
                dismissDialog();
                // sendEmptyMessage leaves msg.obj null, unlike the empty string sent by getAD's
                // failure.
                _handler.sendEmptyMessage(FLAG_UPDATE_APK_FAIL);
            }
        }, kvs);

    }
    
    //上传崩溃信息
    public void uploadCrashInfo(Object... kvs){
    	new NetConnection(_context, "http://app.selterex.example/" + SERVER_FN_CRASH_INFO,
                Config.Method_POST,
                new NetConnection.ISuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The response body is ignored, and success is signalled with an empty
                        // string as obj.
                        _handler.sendMessage(_handler.obtainMessage(FLAG_UPLOAD_CRASH_INFO,""));
                    }
                }, new NetConnection.IFailCallback() {
            @Override
            public void onFail(String result) {
                dismissDialog();
                _handler.sendEmptyMessage(FLAG_UPLOAD_CRASH_INFO_FAIL);
            }
        }, kvs);
    }


}
