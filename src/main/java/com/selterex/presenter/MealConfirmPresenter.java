/*
 * Sends two POST requests for the meal order confirmation screen, one for the list of train
 * stations and one to create an order, and reports results to the screen through a Handler. Each
 * public method builds a success callback and a fail callback, then passes both, with the caller's
 * key-value arguments, to a new NetConnection. Both callbacks first close the progress dialog and
 * the optional extra dialog. On success they post a Message whose what is FLAG_DESTINALTION (0) or
 * FLAG_ORDER (1); on failure they show the server's message as a Toast. set_handler must be called
 * before any reply arrives.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.DestinationBean;
import com.selterex.bean.FlagMessageBean;
import com.selterex.bean.forparse.DestinationParseBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;

import java.util.ArrayList;
import java.util.List;

public class MealConfirmPresenter {
	private Context _context;
	private FragmentManager _fragmentManager;
	private Handler _handler;
	private Dialog _dialog;
	private Dialog _progressDialog;
	/**
	 * These are the Message what codes the handler switches on; FLAG_ORDER is defined as the next
	 * value, 1.
	 */
	public static final int FLAG_DESTINALTION=0;
	public static final int FLAG_ORDER=FLAG_DESTINALTION+1;
	private static final String SERVER_FN_DESTINATION="appTrain/getTrainStation";
	private static final String SERVIER_FN_CREATE_ORDER="appMealOrder/createOrder";
	public MealConfirmPresenter(Context _context, FragmentManager _fragmentManager, 
			Dialog _progressDialog) {
		super();
		this._context = _context;
		this._fragmentManager = _fragmentManager;
		this._progressDialog=_progressDialog;
	}
	public void set_handler(Handler _handler) {
		this._handler = _handler;
	}
	/**
	 * This is an optional second dialog, and dismissDialog closes it together with the progress
	 * dialog whenever it is set.
	 */
	public void set_dialog(Dialog _dialog) {
		this._dialog = _dialog;
	}
	/**
	 * 获取目的地
	 * */
	public void getDestination(Object ...kvs){
		NetConnection.ISuccessCallback _successCallBack=new NetConnection.ISuccessCallback() {
			@Override
			public void onSuccess(String result) {
				dismissDialog();
				
				DestinationParseBean mDestinationParseBean = JSON.parseObject(result,
						DestinationParseBean.class);
				// Only the station names are forwarded, in the server's order: stations A and B
				// become the string list [A, B].
				List<DestinationBean> _destinationList=mDestinationParseBean.getStation();
				List<String> list=new ArrayList<String>();
				for(int i=0;i<_destinationList.size();i++){
					list.add(_destinationList.get(i).getStatioName());
				}
				_handler.sendMessage(_handler.obtainMessage(FLAG_DESTINALTION, list));
				
			}
		};
		NetConnection.IFailCallback _failCallBack=new NetConnection.IFailCallback() {

			@Override
			public void onFail(String result) {
				dismissDialog();
				// The failure text is parsed as a FlagMessageBean, and if the parse yields null no
				// Toast is shown.
				FlagMessageBean _flagMessage=JSON.parseObject(result, FlagMessageBean.class);
				if(_flagMessage!=null){
					Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		new NetConnection(_context, "http://api.mealserver.example/"+SERVER_FN_DESTINATION,
				Config.Method_POST, _successCallBack, _failCallBack, kvs);
	}
	/**
	 * 生成订单号
	 * */
	public void getOrderSn(Object ...kvs){
		NetConnection.ISuccessCallback _successCallBack=new NetConnection.ISuccessCallback() {
			@Override
			public void onSuccess(String result) {
				dismissDialog();
				// The raw reply string is forwarded unparsed as msg.obj, so the handler does its
				// own parsing of the order result.
				_handler.sendMessage(_handler.obtainMessage(FLAG_ORDER, result));
			}
		};
		NetConnection.IFailCallback _failCallBack=new NetConnection.IFailCallback() {

			@Override
			public void onFail(String result) {
				dismissDialog();
				FlagMessageBean _flagMessage=JSON.parseObject(result, FlagMessageBean.class);
				if(_flagMessage!=null){
					Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		new NetConnection(_context, "http://api.mealserver.example/"+SERVIER_FN_CREATE_ORDER,
				Config.Method_POST, _successCallBack, _failCallBack, kvs);
	}
	/**
	 * Either dialog may be null, so each one is checked separately before it is dismissed.
	 */
	private void dismissDialog(){
		if(_progressDialog!=null){
			_progressDialog.dismiss();
		}
		if(_dialog!=null){
			_dialog.dismiss();
		}
	}
}
