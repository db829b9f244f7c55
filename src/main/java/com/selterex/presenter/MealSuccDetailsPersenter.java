/*
 * Requests one meal order's details and hands the parsed MealOrderBean to a Handler as a Message
 * with what code 0. Success and failure both call dismissDialog, inherited from BasePresenter,
 * before acting. A failure shows the server's message as a Toast. set_handler must be called
 * before the reply arrives.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.FlagMessageBean;
import com.selterex.bean.MealOrderBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;

public class MealSuccDetailsPersenter extends BasePresenter {
	private static final String SERVER_FN = "appMealOrder/getUserOrderInfo";
	private Handler _handler;



	/**
	 * The fields assigned here are inherited from BasePresenter.
	 */
	public MealSuccDetailsPersenter(Context _context,
			FragmentManager _fragmentManager, Dialog _progressDialog) {
		super();
		this._context = _context;
		this._fragmentManager = _fragmentManager;
		this._progressDialog = _progressDialog;
	}

	public void getMealSuccDetails(Object... kvs) {
		NetConnection.ISuccessCallback _sucCallBack = new NetConnection.ISuccessCallback() {

			@Override
			public void onSuccess(String result) {
				dismissDialog();
				MealOrderBean _orderBean = JSON.parseObject(result, MealOrderBean.class);
				// The literal 0 is the only what code this presenter sends.
				_handler.sendMessage(_handler.obtainMessage(0, _orderBean));
			}
		};
		NetConnection.IFailCallback _failCallBack=new NetConnection.IFailCallback() {

			@Override
			public void onFail(String result) {
				dismissDialog();
				FlagMessageBean _flagMessage=JSON.parseObject(result, FlagMessageBean.class);
				Toast.makeText(_context, _flagMessage.getMessage(),
								Toast.LENGTH_SHORT).show();
			}
		};
		new NetConnection(_context, "http://api.mealserver.example/" + SERVER_FN,
				Config.Method_POST, _sucCallBack, _failCallBack, kvs);
	}

	public void set_handler(Handler _handler) {
		this._handler = _handler;
	}
}
