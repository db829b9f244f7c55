/*
 * Fetches meal categories, meal lists, a single meal's details and a recommended list, each as a
 * POST whose JSON reply is parsed and posted to the caller's Handler. The what codes are sparse: 0
 * for categories, 3 for details, 4 for recommendations, 7 for meal lists and 8 for list failures.
 * getMealGoods and getRecommendList both store their parsed bean through setMealParseBean, so
 * getMealParseBean returns whichever of the two replied last. In the success callbacks, a null or
 * empty reply is dropped without posting anything.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.FlagMessageBean;
import com.selterex.bean.MealGoodsBean;
import com.selterex.bean.forparse.ClassifyParseBean;
import com.selterex.bean.forparse.MealParseBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;

public class MealListPresenter extends BasePresenter {
	private Handler _handler;
	private MealParseBean _mealParseBean;
	public final static String GET_CLASSIFY = "appMealGoods/getCatList";
	public final static String GET_ORDERLIST = "appMealGoods/getGoodsList";
	public final static String GET_GOODS_DETAIL = "appMealGoods/getGoodsInfo";
	public final static String GET_SEE_AGAIN_GOODS = "appMealGoods/getRecommendGoodsList";
	/**
	 * Every code is an offset from FLAG_CLASSIFY; for example FLAG_MEAL_GOODS is 0 + 7 = 7, so
	 * changing FLAG_CLASSIFY shifts all of them.
	 */
	public static final int FLAG_CLASSIFY = 0;
	public static final int FLAG_MEAL_GOODS_DETAIL = FLAG_CLASSIFY + 3;
	public static final int FLAG_SEE_AGAIN_GOODS = FLAG_CLASSIFY + 4;
	public static final int FLAG_MEAL_GOODS = FLAG_CLASSIFY + 7;
	public static final int FLAG_MEAL_GOODS_FAIL = FLAG_CLASSIFY + 8;

	/**
	 * The context, fragment manager and progress dialog are stored in fields inherited from
	 * BasePresenter.
	 */
	public MealListPresenter(Context _context,
			FragmentManager _fragmentManager, Dialog _progressDialog) {
		super();
		this._context = _context;
		this._fragmentManager = _fragmentManager;
		this._progressDialog = _progressDialog;
	}

	public void setHandler(Handler _handler) {
		this._handler = _handler;
	}

	/**
	 * Returns the last meal list parsed by getMealGoods or getRecommendList, or null until one of
	 * them succeeds.
	 */
	public MealParseBean getMealParseBean() {
		return _mealParseBean;
	}

	public void setMealParseBean(MealParseBean _mealParseBean) {
		this._mealParseBean = _mealParseBean;
	}

	/**
	 * 获取分类
	 * */
	public void getClassify(Object... kvs) {
		NetConnection.ISuccessCallback _successCallBack = new NetConnection.ISuccessCallback() {
			@Override
			public void onSuccess(String result) {
				// This success path leaves the progress dialog open; only the fail callback below
				// dismisses it.
				if (result != null && !result.equals("")) {
					ClassifyParseBean classifyParse = JSON.parseObject(result,
							ClassifyParseBean.class);
					if (classifyParse != null && !classifyParse.equals("")) {
						// Only the category data list is forwarded under FLAG_CLASSIFY, not the
						// whole parse bean.
						_handler.sendMessage(_handler.obtainMessage(FLAG_CLASSIFY,
									classifyParse.getDataList()));
					}
				}
			}
		};
		NetConnection.IFailCallback _failCallBack = new NetConnection.IFailCallback() {

			@Override
			public void onFail(String result) {
				dismissDialog();
				// This shows a fixed message instead of parsing the server's failure reply.
				Toast.makeText(_context, "获取订单分类失败",
						Toast.LENGTH_SHORT).show();
			}
		};
new NetConnection(_context, "http://api.mealserver.example/" + GET_CLASSIFY,
				Config.Method_POST, _successCallBack, _failCallBack, kvs);
	}

	/**
	 * 获取套餐订单
	 * */
	public void getMealGoods(Object... kvs) {
		NetConnection.ISuccessCallback _successCallBack = new NetConnection.ISuccessCallback() {
			@Override
			public void onSuccess(String result) {
				dismissDialog();
				if (result != null && !result.equals("")) {
					MealParseBean _mealParseBean = JSON.parseObject(result,
							MealParseBean.class);
					if (_mealParseBean != null && !_mealParseBean.equals("")) {
						// The bean is stored before posting, so the handler can read it from
						// msg.obj or back through getMealParseBean.
						setMealParseBean(_mealParseBean);
						_handler.sendMessage(_handler.obtainMessage(FLAG_MEAL_GOODS,
							_mealParseBean));
					}
				}
			}
		};
		NetConnection.IFailCallback _failCallBack = new NetConnection.IFailCallback() {

			@Override
			public void onFail(String result) {
				dismissDialog();
				// A failure posts FLAG_MEAL_GOODS_FAIL with the message text instead of showing a
				// Toast, leaving the display to the handler; a null or empty reply posts nothing.
				if (result != null && !result.equals("")) {
					FlagMessageBean _flagMessage = JSON.parseObject(result,
							FlagMessageBean.class);
					if (_flagMessage != null) {
						_handler.sendMessage(_handler.obtainMessage(FLAG_MEAL_GOODS_FAIL,
							_flagMessage.getMessage()));
					}
				}
			}
		};
		new NetConnection(_context, "http://api.mealserver.example/" + GET_ORDERLIST,
				Config.Method_POST, _successCallBack, _failCallBack, kvs);
	}

	/**
	 * 获取套餐详情
	 * */
	public void getMealGoodsDetail(Object... kvs) {
		NetConnection.ISuccessCallback _successCallBack = new NetConnection.ISuccessCallback() {
			@Override
			public void onSuccess(String result) {
				dismissDialog();
				if (result != null && !result.equals("")) {
					MealGoodsBean _mealGood = JSON.parseObject(result,
							MealGoodsBean.class);
					if (_mealGood != null && !_mealGood.equals("")) {
						
						// Details are sent under what code 3, which is FLAG_CLASSIFY + 3.
						_handler.sendMessage(_handler.obtainMessage(FLAG_MEAL_GOODS_DETAIL,
							_mealGood));
					}
				}
			}
		};
		NetConnection.IFailCallback _failCallBack = new NetConnection.IFailCallback() {

			@Override
			public void onFail(String result) {
				dismissDialog();
				if (result != null && !result.equals("")) {
					FlagMessageBean _flagMessage = JSON.parseObject(result,
							FlagMessageBean.class);
					if (_flagMessage != null) {
						// Unlike the list requests, a detail failure is shown directly as a Toast
						// rather than sent to the handler.
						Toast.makeText(_context, _flagMessage.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		new NetConnection(_context,
				"http://api.mealserver.example/" + GET_GOODS_DETAIL,
				Config.Method_POST, _successCallBack, _failCallBack, kvs);
	}
	
	/**
	 * 获取别的用户也在看
	 * */
	public void getRecommendList(Object ...kvs){
		NetConnection.ISuccessCallback _successCallBack = new NetConnection.ISuccessCallback() {
			@Override
			public void onSuccess(String result) {
				dismissDialog();
				if (result != null && !result.equals("")) {
					MealParseBean _mealParseBean = JSON.parseObject(result,
							MealParseBean.class);
					if (_mealParseBean != null && !_mealParseBean.equals("")) {
						// This overwrites the bean saved by getMealGoods, so a later
						// getMealParseBean returns the recommendations.
						setMealParseBean(_mealParseBean);
						_handler.sendMessage(_handler.obtainMessage(FLAG_SEE_AGAIN_GOODS,
							_mealParseBean));
					}
				}
			}
		};
		NetConnection.IFailCallback _failCallBack = new NetConnection.IFailCallback() {

			@Override
			public void onFail(String result) {
				dismissDialog();
				if (result != null && !result.equals("")) {
					FlagMessageBean _flagMessage = JSON.parseObject(result,
							FlagMessageBean.class);
					if (_flagMessage != null) {
						// This shares FLAG_MEAL_GOODS_FAIL with getMealGoods, so the what code
						// alone does not show which request failed.
						_handler.sendMessage(_handler.obtainMessage(FLAG_MEAL_GOODS_FAIL,
								_flagMessage.getMessage()));
					}
				}
			}
		};
		new NetConnection(_context, "http://api.mealserver.example/" +GET_SEE_AGAIN_GOODS,
				Config.Method_POST, _successCallBack, _failCallBack, kvs);
	}
	@Override
	public void dismissDialog() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
		}
	}
}
