/*
 * Loads the user's points record list by POST and delivers it to a Handler as FLAG_SCORE_RECORD. A
 * successful parse is also cached in scoreParseBean, so getScoreParseBean returns the latest
 * loaded record. Failures close the progress dialog and toast the server message only when its
 * flag is "0".
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.FlagMessageBean;
import com.selterex.bean.forparse.ScoreParseBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;

/**
 * 获取积分记录
 */
public class ScorePresenter extends BasePresenter {

    public static final String GET_SCORE_RECORD = "appUsers/getIntegralRecordList";

    public static final int FLAG_SCORE_RECORD = 0;

    private Handler _handle;

    /**
     * Holds the last successfully parsed response. It stays null until a request succeeds, and a
     * later failure does not clear it.
     */
    private ScoreParseBean scoreParseBean = null;

    /**
     * Declared again here, so this class and its dismissDialog override work with these fields
     * rather than any fields of the same name in BasePresenter.
     */
    protected Context         _context;
    protected FragmentManager _fragmentManager;
    protected Dialog          _progressDialog;

    public ScorePresenter(Context context, FragmentManager fragmentManager, Dialog progressDialog) {
        this._context = context;
        this._fragmentManager = fragmentManager;
        this._progressDialog = progressDialog;
    }

    public void setHandle(Handler handle) {
        this._handle = handle;
    }

    public ScoreParseBean getScoreParseBean() {
        return scoreParseBean;
    }

    public void setScoreParseBean(ScoreParseBean scoreParseBean) {
        this.scoreParseBean = scoreParseBean;
    }

    /**
     * 获取积分记录
     * @param objects
     */
    public void getScoreRecord(Object... objects) {
        NetConnection.ISuccessCallback _sucCallBack = new NetConnection.ISuccessCallback() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();

                // The local variable hides the field, so the explicit setScoreParseBean call is
                // what updates the cache. When parsing yields null, neither the cache nor the
                // handler is touched.
                ScoreParseBean scoreParseBean = JSON.parseObject(result, ScoreParseBean.class);
                if (scoreParseBean != null) {
                    setScoreParseBean(scoreParseBean);
                    _handle.sendMessage(_handle.obtainMessage(FLAG_SCORE_RECORD, scoreParseBean));
                }
            }
        };

        NetConnection.IFailCallback _failCallBack = new NetConnection.IFailCallback() {
            @Override
            public void onFail(String result) {
                dismissDialog();
                FlagMessageBean _flagMessage = JSON.parseObject(result, FlagMessageBean.class);
                if (_flagMessage != null) {
                    if (_flagMessage.getFlag().equals("0")) {
                        Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        new NetConnection(_context, "https://app.server.example/appUsers/getIntegralRecordList",
                Config.Method_POST, _sucCallBack, _failCallBack, objects);

    }

    /**
     * Closes the dialog given to the constructor. A null dialog is skipped, so callers may pass
     * none.
     */
    @Override
    public void dismissDialog() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
    }
}
