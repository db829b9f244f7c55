/*
 * Loads banner adverts, categories and the goods list for the meal screen by POSTing to the server
 * and posting the parsed results to a Handler set through setHandlder. Banner and category results
 * travel as the Message object. The goods list is instead stored on the presenter and only an
 * empty FLAG_GOODSLIST message is sent, so the handler must read the list back with getMealBean.
 * Every callback closes the progress dialog before doing anything else.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.CategoryBean;
import com.selterex.bean.FlagMessageBean;
import com.selterex.bean.forparse.AdverParseBean;
import com.selterex.bean.forparse.MealParseBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;

import java.util.List;

public class MealPresenter {
	private final String SERVER_FN_ADVER = "manAdvertise/getAdvertiseList";
	private final String SERVER_FN_CLASSIFY = "category/getlist";
	private final String SERVER_FN_GOODSLIST = "goods/getlist";
	private Context _context;
	private FragmentManager _fragmentManager;
	private Handler _handlder;
	/**
	 * The what codes run from 0 to 3, each one more than the last.
	 */
	public static final int FLAG_ADVER = 0;
	public static final int FLAG_CLASSIFY = FLAG_ADVER + 1;
	public static final int FLAG_GOODSLIST = FLAG_ADVER + 2;
	public static final int FLAG_GOODSLIST_FAIL = FLAG_ADVER + 3;
	private MealParseBean _mealParseBean;
	private Dialog _progressDialog;
	public MealPresenter(Context _context, FragmentManager _fragmentManager,
			Dialog _progressDialog) {
		this._context = _context;
		this._fragmentManager = _fragmentManager;
		this._progressDialog = _progressDialog;
	}

	public void setHandlder(Handler _handlder) {
		this._handlder = _handlder;
	}

	public MealParseBean getMealBean() {
		return _mealParseBean;
	}

	public void setMealBean(MealParseBean _mealParseBean) {
		this._mealParseBean = _mealParseBean;
	}

	/**
	 * 获取广告栏
	 * */
	public void getBanner(Object... kvs) {
		NetConnection.ISuccessCallback _successCallBack = new NetConnection.ISuccessCallback() {
			@Override
			public void onSuccess(String result) {
				dismissDialog();
				// Only the advert list inside the parsed bean is sent, under FLAG_ADVER.
				AdverParseBean atb = JSON.parseObject(result,
						AdverParseBean.class);
				_handlder.sendMessage(_handlder.obtainMessage(FLAG_ADVER,
						atb.getAdvertise()));
			}
		};
		NetConnection.IFailCallback _failCallBack = new NetConnection.IFailCallback() {

			@Override
			public void onFail(String result) {
				// Banner failures only close the dialog, and the user sees no message.
				dismissDialog();
			}
		};
		new NetConnection(_context, "http://api.mealserver.example/" + SERVER_FN_ADVER, Config.Method_POST,
				_successCallBack, _failCallBack, kvs);
	}

	/**
	 * 获取分类
	 * */
	public void getClassify(Object... kvs) {
		NetConnection.ISuccessCallback _successCallBack = new NetConnection.ISuccessCallback() {
			@Override
			public void onSuccess(String result) {
				dismissDialog();
				// This reply is parsed as a bare JSON array of categories, not as an object
				// wrapping a list like the other replies.
				List<CategoryBean> list = JSON.parseArray(result,
						CategoryBean.class);
				_handlder.sendMessage(_handlder.obtainMessage(FLAG_CLASSIFY,
						list));
			}
		};
		NetConnection.IFailCallback _failCallBack = new NetConnection.IFailCallback() {

			@Override
			public void onFail(String result) {
				dismissDialog();
			}
		};
		new NetConnection(_context, "http://api.mealserver.example/" + SERVER_FN_CLASSIFY, Config.Method_POST,
				_successCallBack, _failCallBack, kvs);
	}

	/**
	 * 获取餐品
	 * */
	public void getGoodsList(Object... kvs) {
		NetConnection.ISuccessCallback _successCallBack = new NetConnection.ISuccessCallback() {
			@Override
			public void onSuccess(String result) {
				dismissDialog();
				MealParseBean _mealParseBean = JSON.parseObject(result,
						MealParseBean.class);
				// The bean must be stored before the empty message is sent, because FLAG_GOODSLIST
				// carries no data and the handler reads the list through getMealBean.
				setMealBean(_mealParseBean);
				_handlder.sendEmptyMessage(FLAG_GOODSLIST);
			}
		};
		NetConnection.IFailCallback _failCallBack = new NetConnection.IFailCallback() {

			@Override
			public void onFail(String result) {
				dismissDialog();
				FlagMessageBean _flagMessage = JSON.parseObject(result,
						FlagMessageBean.class);
				// The Toast and FLAG_GOODSLIST_FAIL are issued only when the flag is the string
				// "0"; any other flag leaves the failure silent apart from closing the dialog.
				if (_flagMessage != null
						&& _flagMessage.getFlag().equals("0")) {
					Toast.makeText(_context, _flagMessage.getMessage(),
							Toast.LENGTH_SHORT).show();
					_handlder.sendEmptyMessage(FLAG_GOODSLIST_FAIL);
				}
			}
		};
		new NetConnection(_context, "http://api.mealserver.example/" + SERVER_FN_GOODSLIST, Config.Method_POST,
				_successCallBack, _failCallBack, kvs);
	}

	/**
	 * The progress dialog may be null, in which case nothing is closed.
	 */
	private void dismissDialog() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
		}
	}
}
