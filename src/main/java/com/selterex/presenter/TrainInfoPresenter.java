/*
 * Serves two train queries over POST, and both report to one Handler. getWhetherAB sends only the
 * model value of the parsed WhetherAbBean under FLAG_WHETHER_AB, while getTrainNo sends the whole
 * TrainInfoBean under FLAG_TRAIN_INFO. A failure in either request only closes the progress dialog
 * and sends nothing, so a receiver must not wait for a reply. The two requests share one dialog,
 * so when both are in flight the first to finish closes it.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.TrainInfoBean;
import com.selterex.bean.WhetherAbBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;

public class TrainInfoPresenter {

    private Context context;
    private FragmentManager fragmentManager;
    private Dialog progressDialog;

    private Handler _handler;

    private final String SERVER_FN_WHETHER_AB = "appTrain/whetherAB";

    /**
     * The what codes 0 and 2 must differ, because the single handler tells the two replies apart
     * by them.
     */
    public static final int FLAG_WHETHER_AB = 0;

    private final String SERVER_FN_TRAIN_INFO = "appTrain/runTrain";

    public static final int FLAG_TRAIN_INFO = 2;

    public TrainInfoPresenter(Context context, FragmentManager fragmentManager, Dialog progressDialog) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.progressDialog = progressDialog;
    }

    public void set_handler(Handler _handler) {
        this._handler = _handler;
    }

    /**
     * 判断是否是AB车使用
     * @param objects
     */
    public void getWhetherAB(Object... objects) {
        new NetConnection(context, "https://app.server.example/appTrain/whetherAB", Config.Method_POST, new NetConnection.ISuccessCallback() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                WhetherAbBean _WhetherAb = JSON.parseObject(result, WhetherAbBean.class);
                // Only getModel() is forwarded, not the bean, so the receiver sees that value as
                // the message obj.
                _handler.sendMessage(_handler.obtainMessage(FLAG_WHETHER_AB, _WhetherAb.getModel()));
            }
        }, new NetConnection.IFailCallback() {
            @Override
            public void onFail(String result) {
                dismissDialog();
            }
        }, objects);
    }

    /**
     * 获取车次运行信息
     * @param objects
     */
    public void getTrainNo(Object... objects) {
        new NetConnection(context, "https://app.server.example/appTrain/runTrain",
                Config.Method_POST, new NetConnection.ISuccessCallback() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                TrainInfoBean tib = JSON.parseObject(result, TrainInfoBean.class);
                _handler.sendMessage(_handler.obtainMessage(FLAG_TRAIN_INFO, tib));
            }
        }, new NetConnection.IFailCallback() {
            @Override
            public void onFail(String result) {
                dismissDialog();
            }
        }, objects);
    }

    /**
     * Accepts a null dialog. Every callback in this class calls it first, before any parsing.
     */
    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
