/*
 * Fetches the user's meal orders and asks the server whether an order may be paid again, reporting
 * each result through a Handler. getUserOrder keeps the parsed OrderParseBean in _orderParse and
 * also sends it as FLAG_ORDER (0). whetherRePay sends only an empty FLAG_REPAY (1) message on
 * success and does not read the reply body. Both callbacks close the progress dialog first.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.FlagMessageBean;
import com.selterex.bean.forparse.OrderParseBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;

public class MenuPresenter {
	public static final String SERVER_FN_GETUSERORDER = "appMealOrder/getUserOrderlist";
	public static final String SERVER_FN_REPAY = "order/getServerTime";
	private Handler _handler;
	/**
	 * This field is replaced on every getUserOrder success, and is set to null when the reply does
	 * not parse.
	 */
	private OrderParseBean _orderParse = null;
	private Context _context;
	private FragmentManager _fragmentManager;
	private Dialog _progressDialog;
	public static final int FLAG_ORDER = 0;
	public static final int FLAG_REPAY = 1;

	public MenuPresenter(Context _context, FragmentManager _fragmentManager,
			Dialog _progressDialog) {
		super();
		this._context = _context;
		this._fragmentManager = _fragmentManager;
		this._progressDialog = _progressDialog;
	}

	public void setHandler(Handler _handler) {
		this._handler = _handler;
	}

	public OrderParseBean getOrderParse() {
		return _orderParse;
	}

	public void setOrderParse(OrderParseBean _orderParse) {
		this._orderParse = _orderParse;
	}

	/**
	 * 得到用户的餐品
	 * */
	public void getUserOrder(Object... kws) {
		NetConnection.ISuccessCallback _successCallBack = new NetConnection.ISuccessCallback() {
			@Override
			public void onSuccess(String result) {
				dismissDialog();
				// The result is assigned straight to the field, so a null parse clears the
				// previous orders even though no message is sent.
				_orderParse = JSON.parseObject(result, OrderParseBean.class);
				if (_orderParse != null)
					_handler.sendMessage(_handler.obtainMessage(FLAG_ORDER,
							_orderParse));
			}
		};
		NetConnection.IFailCallback _failCallBack = new NetConnection.IFailCallback() {

			@Override
			public void onFail(String result) {
				dismissDialog();
				FlagMessageBean _flagMessage = JSON.parseObject(result,
						FlagMessageBean.class);
				// Only a flag of "0" shows the server message; any other failure is silent.
				if (_flagMessage != null
						&& _flagMessage.getFlag().equals("0")) {
					Toast.makeText(_context, _flagMessage.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		new NetConnection(_context, "http://api.mealserver.example/"
				+ SERVER_FN_GETUSERORDER, Config.Method_POST,
				_successCallBack, _failCallBack, kws);
	}

	/**
	 * 获取服务器时间，判断是否可以会付款
	 * */
	public void whetherRePay(Object... kws) {
		NetConnection.ISuccessCallback _successCallBack = new NetConnection.ISuccessCallback() {
			@Override
			public void onSuccess(String result) {
				dismissDialog();
				// The reply body is not read, because reaching this callback is itself the answer
				// sent to the handler.
				_handler.sendEmptyMessage(FLAG_REPAY);
			}
		};
		NetConnection.IFailCallback _failCallBack = new NetConnection.IFailCallback() {

			@Override
			public void onFail(String result) {
				dismissDialog();
				FlagMessageBean _flagMessage = JSON.parseObject(result,
						FlagMessageBean.class);
				// Unlike the failure path in getUserOrder, this shows any parsed failure message
				// whatever its flag.
				if (_flagMessage != null) {
					Toast.makeText(_context, _flagMessage.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		new NetConnection(_context, "http://api.mealserver.example/"
				+ SERVER_FN_REPAY, Config.Method_POST, _successCallBack,
				_failCallBack, kws);
	}

	private void dismissDialog() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
		}
	}

}
