/*
 * Fetches the user's mileage records with one POST and posts the parsed MileageParseBean to a
 * Handler as FLAG_MILEAGE_RECORD (0). It also keeps the bean so getMileageParseBean can return it.
 * Both callbacks close the progress dialog first, and a failure shows the server message only when
 * its flag is "0".
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.FlagMessageBean;
import com.selterex.bean.forparse.MileageParseBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;

public class MileagePresenter extends BasePresenter{
	public final static String GET_MILEAGE_RECORD="appMileageInfo/getMileageInfoList";
	public final static int FLAG_MILEAGE_RECORD=0;
	private Handler _handle;
	private MileageParseBean mileageParseBean=null;
	/**
	 * These fields are declared here as well, so they hide any same-named fields of BasePresenter,
	 * and this class's own code reads its own copies.
	 */
	protected Context _context;
	protected FragmentManager _fragmentManager;
	protected Dialog _progressDialog;
	
	
	public MileagePresenter(Context _context,
			FragmentManager _fragmentManager, Dialog _progressDialog) {
		super();
		this._context = _context;
		this._fragmentManager = _fragmentManager;
		this._progressDialog = _progressDialog;
	}

	public void setHandle(Handler _handle) {
		this._handle = _handle;
	}

	

	public MileageParseBean getMileageParseBean() {
		return mileageParseBean;
	}

	public void setMileageParseBean(MileageParseBean mileageParseBean) {
		this.mileageParseBean = mileageParseBean;
	}

	/**
	 * 获取里程记录
	 * */
	public void getMileageRecord(Object ...Kvs){
		NetConnection.ISuccessCallback _successCallBack=new NetConnection.ISuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				dismissDialog();
				MileageParseBean mileageParseBean=JSON.parseObject(result,
						MileageParseBean.class);
				// A null parse leaves both the stored bean and the screen unchanged.
				if(mileageParseBean!=null){
					setMileageParseBean(mileageParseBean);
					_handle.sendMessage(_handle.obtainMessage(FLAG_MILEAGE_RECORD, mileageParseBean));
				}
			}
		};
		NetConnection.IFailCallback _failCallBack=new NetConnection.IFailCallback() {
			
			@Override
			public void onFail(String result) {
				dismissDialog();
				FlagMessageBean _flagMessage=JSON.parseObject(result, FlagMessageBean.class);
				if(_flagMessage!=null&&_flagMessage.getFlag().equals("0")){
					Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		new NetConnection(_context,"http://api.mealserver.example/"+GET_MILEAGE_RECORD, Config.Method_POST, 
				_successCallBack, _failCallBack, Kvs);
	}
	@Override
	public void dismissDialog() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
		}
	}
}
