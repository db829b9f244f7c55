/*
 * Sends three account requests (head image upload, profile fetch, profile upload) as POSTs through
 * NetConnection to a fixed base address plus a per-call server path, and reports results back
 * through an Android Handler. Each public method builds a success and a failure callback, then
 * constructs a NetConnection with them and the caller's kvs unchanged; the instance is not kept.
 * On success the progress dialog is closed and the handler is sent a Message whose what is one of
 * the FLAG_ constants. On failure the dialog is closed and a toast may appear, but the handler
 * gets nothing. setHandler must be called before any request completes.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.FlagMessageBean;
import com.selterex.bean.UserBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;
import com.selterex.http.NetConnection.IFailCallback;
import com.selterex.http.NetConnection.ISuccessCallback;

import org.json.JSONObject;

public class AccountPresenter extends BasePresenter {
	
	/**
	 * 上传用户头像
	 */
	public static final int FLAG_UPLOADHEAD = 0;
	/**
	 * 获取个人信息
	 */
	public static final int FLAG_PERSONALINFO = 1;
	/**
	 * 上传个人信息
	 */
	public static final int FLAG_UPLOAD_PERSONALINFO = 2;
	
	/**
	 * Server paths appended to the shared base address; each public method uses exactly one of
	 * them.
	 */
	private final String SERVER_FN_HEAD = "appUsers/uploadUserHeadImage";
	private final String SERVER_FN_PERSONALINFO = "appUsers/getUsersById";
	private final String SERVER_FN_UPLOAD_PERSONALINFO = "appUsers/addUserInfo";
	
	/**
	 * Receives the result messages and is set through setHandler, not the constructor;
	 * AddressPresenter uses the same values 0 to 2 for its own flags, so one handler serving both
	 * presenters could not tell them apart.
	 */
	private Handler _handler;
	
	/**
	 * Stores into the fields inherited from BasePresenter so its dismissDialog closes this dialog;
	 * a null dialog is allowed and is then never dismissed.
	 */
	public AccountPresenter(Context _context,
							FragmentManager _fragmentManager,
							Dialog _progressDialog) {
		this._context = _context;
		this._fragmentManager = _fragmentManager;
		this._progressDialog = _progressDialog;
	}
	
	public void setHandler(Handler _handler) {
		this._handler = _handler;
	}
	
	/**
	 * 上传用户头像至服务器
	 * @param kvs
	 */
	public void uploadHead(Object... kvs) {
		ISuccessCallback _sucCallBack = new ISuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					// The dialog is dismissed first, so it closes even when the parsing below
					// throws.
					dismissDialog();
					// The reply must be a JSON object with a string field headImage; if that field
					// is missing or the reply is not JSON, the exception is printed and no message
					// is sent, so the handler never learns the upload ended.
					_handler.sendMessage(_handler.obtainMessage(
							FLAG_UPLOADHEAD, 
							new JSONObject(result).getString("headImage")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		
		IFailCallback _failCallBack = new IFailCallback() {
			
			@Override
			public void onFail(String result) {
				dismissDialog();
				
				// The failure text is parsed as a FlagMessageBean; the server message is shown
				// only when its flag is "0", and any other flag ends with just the dialog closed.
				FlagMessageBean _flagMessage = JSON.parseObject(result, FlagMessageBean.class);
				if (_flagMessage != null &&
						_flagMessage.getFlag().equals("0")) {
					Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// The request is issued only by constructing NetConnection with the full address, POST and
		// both callbacks; kvs passes through unchanged.
		new NetConnection(_context, 
				  "http://app.service.example/" + SERVER_FN_HEAD, 
				  Config.Method_POST, 
				  _sucCallBack, 
				  _failCallBack, 
				  kvs);
	}
	
	/**
	 * 从服务器获取个人信息
	 * @param kvs
	 */
	public void getPersonalInfo(Object... kvs) {
		ISuccessCallback _sucCallBack = new ISuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					dismissDialog();
					// fastjson maps the reply onto UserBean, and that bean becomes msg.obj for
					// FLAG_PERSONALINFO.
					UserBean mUserBean = JSON.parseObject(result, UserBean.class);
					_handler.sendMessage(_handler.obtainMessage(FLAG_PERSONALINFO, mUserBean));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		
		IFailCallback _failCallBack = new IFailCallback() {
			
			@Override
			public void onFail(String result) {
				dismissDialog();
				FlagMessageBean _flagMessage = JSON.parseObject(result, FlagMessageBean.class);
				if (_flagMessage != null &&
						_flagMessage.getFlag().equals("0")) {
					Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		new NetConnection(_context, 
				  "http://app.service.example/" + SERVER_FN_PERSONALINFO, 
				  Config.Method_POST, 
				  _sucCallBack, 
				  _failCallBack, 
				  kvs);
	}
	
	/**
	 * 上传用户信息至服务器
	 * @param kvs
	 */
	public void uploadPersonalInfo(Object... kvs) {
		ISuccessCallback _sucCallBack = new ISuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					dismissDialog();
					// The reply body is ignored; msg.obj is an empty string, so the handler learns
					// only that the upload succeeded.
					_handler.sendMessage(_handler.obtainMessage(FLAG_UPLOAD_PERSONALINFO, ""));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		
		IFailCallback _failCallBack = new IFailCallback() {
			
			@Override
			public void onFail(String result) {
				dismissDialog();
				FlagMessageBean _flagMessage = JSON.parseObject(result, FlagMessageBean.class);
				if (_flagMessage != null &&
						_flagMessage.getFlag().equals("0")) {
					Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		new NetConnection(_context, 
				  "http://app.service.example/" + SERVER_FN_UPLOAD_PERSONALINFO, 
				  Config.Method_POST, 
				  _sucCallBack, 
				  _failCallBack, 
				  kvs);
	}
}
