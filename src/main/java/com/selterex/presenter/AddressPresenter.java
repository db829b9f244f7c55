/*
 * Manages a user's delivery addresses: add, delete, modify, list all and fetch one, each sent as a
 * POST through NetConnection to a fixed base address plus its own server path. Every public method
 * hands NetConnection an anonymous success callback and failure callback together with the
 * caller's kvs unchanged. Success closes the progress dialog and sends the handler a Message whose
 * what is the matching FLAG_ constant, with a parsed list or bean as obj for the two queries; add,
 * delete and modify also show a fixed confirmation toast. Failure closes the dialog and shows the
 * server's message only when its flag is "0".
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selterex.bean.AddressBean;
import com.selterex.bean.FlagMessageBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;
import com.selterex.http.NetConnection.IFailCallback;
import com.selterex.http.NetConnection.ISuccessCallback;

import java.util.List;

/**
 * Unlike the other presenters this class does not extend BasePresenter, so it keeps its own
 * context, fragment manager, dialog and dismissDialog.
 */
public class AddressPresenter {
	/**
	 * 增加用户收货地址的flag
	 */
	public static final int FLAG_ADD_ADDRESS = 0;
	
	/**
	 * 查询用户所有收货地址的flag
	 */
	public static final int FLAG_QUERY_ADDRESS = 1;
	
	/**
	 * 获取收货地址细节的flag
	 */
	public static final int FLAG_QUERY_ADDRESS_DETAIL = 2;
	
	/**
	 * 删除用户收货地址的flag
	 */
	public static final int FLAG_DELETE_ADDRESS = 3;
	
	/**
	 * 修改用户收货地址的flag
	 */
	public static final int FLAG_MODIFY_ADDRESS = 4;
	
	/**
	 * Paths appended to the shared base address; add, delete and modify only signal completion,
	 * while the two queries return data to the handler.
	 */
	private final String SERVER_FN_ADD_ADDRESS = "appUserAddr/addAddr";
	
	private final String SERVER_FN_DELETE_ADDRESS = "appUserAddr/delAddr";
	
	private final String SERVER_FN_MODIFY_ADDRESS = "appUserAddr/updateAddr";
	
	private final String SERVER_FN_QUERY_ADDRESS = "appUserAddr/findUserAddrList";
	
	private final String SERVER_FN_QUERY_ADDRESS_DETAIL = "appUserAddr/findAddrInfo";
	
	private Context _context;
	
	private FragmentManager _fragmentManager;
	
	private Dialog _progressDialog;
	
	/**
	 * Must be set through setHandlder before any request completes, because every success callback
	 * uses it directly with no null check and no try block.
	 */
	private Handler _handlder;
	
	/**
	 * The dialog may be null; dismissDialog checks for that before closing it.
	 */
	public AddressPresenter(Context _context, 
							FragmentManager _fragmentManager, 
							Dialog _progressDialog) {
		this._context = _context;
		this._fragmentManager = _fragmentManager;
		this._progressDialog = _progressDialog;
	}
	
	public void setHandlder(Handler _handlder) {
		this._handlder = _handlder;
	}
	
	/**
	 * 上传收货地址信息
	 * @param kvs
	 */
	public void addAddress(Object... kvs) {
		new NetConnection(_context, 
						  "http://app.service.example/" + SERVER_FN_ADD_ADDRESS, 
						  Config.Method_POST, 
						  new ISuccessCallback() {
							
				@Override
				public void onSuccess(String result) {
					Log.e("onSuccess", result);
					// The raw reply is only logged; add, delete and modify never parse the body,
					// so any reply routed to onSuccess counts as done.
					dismissDialog();
					Toast.makeText(_context, "成功增加收货地址!", Toast.LENGTH_SHORT).show();
					//返回给UI handler 告诉上传收货地址成功
					_handlder.sendEmptyMessage(FLAG_ADD_ADDRESS);
				}
			
		}, new IFailCallback() {
				
				@Override
				public void onFail(String result) {
					dismissDialog();
					// The failure text is parsed as FlagMessageBean; when that yields null or a
					// flag other than "0", the user sees no message and the handler receives
					// nothing.
					FlagMessageBean _flagMessage = JSON.parseObject(result, FlagMessageBean.class);
					if (_flagMessage != null &&
							_flagMessage.getFlag().equals("0")) {
						Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}, kvs);
	}
	
	/**
	 * 删除用户的收货地址
	 * @param kvs
	 */
	public void deleteAddress(Object... kvs) {
		new NetConnection(_context,
						  "http://app.service.example/" + SERVER_FN_DELETE_ADDRESS, 
						  Config.Method_POST, 
						  new ISuccessCallback() {
				
				@Override
				public void onSuccess(String result) {
					dismissDialog();
					Toast.makeText(_context, "成功删除收货地址!", Toast.LENGTH_SHORT).show();
					// sendEmptyMessage carries only the flag, so the handler cannot tell from the
					// message which address was removed.
					_handlder.sendEmptyMessage(FLAG_DELETE_ADDRESS);
				}
			
		}, new IFailCallback() {
				
				@Override
				public void onFail(String result) {
					dismissDialog();
					FlagMessageBean _flagMessage = JSON.parseObject(result, FlagMessageBean.class);
					if (_flagMessage != null &&
							_flagMessage.getFlag().equals("0")) {
						Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}, kvs);
	}
	
	/**
	 * 更新用户的收货地址
	 * @param kvs
	 */
	public void modifyAddress(Object... kvs) {
		new NetConnection(_context,
						  "http://app.service.example/" + SERVER_FN_MODIFY_ADDRESS, 
						  Config.Method_POST, 
						  new ISuccessCallback() {
				
				@Override
				public void onSuccess(String result) {
					dismissDialog();
					Toast.makeText(_context, "成功修改收货地址!", Toast.LENGTH_SHORT).show();
					_handlder.sendEmptyMessage(FLAG_MODIFY_ADDRESS);
				}
			
		}, new IFailCallback() {
				
				@Override
				public void onFail(String result) {
					dismissDialog();
					FlagMessageBean _flagMessage = JSON.parseObject(result, FlagMessageBean.class);
					if (_flagMessage != null &&
							_flagMessage.getFlag().equals("0")) {
						Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}, kvs);
	}
	
	/**
	 * 查询用户所有的收货地址
	 * @param kvs
	 */
	public void queryUserAllAddress(Object... kvs) {
		new NetConnection(_context, 
						  "http://app.service.example/" + SERVER_FN_QUERY_ADDRESS, 
						  Config.Method_POST, 
						  new ISuccessCallback() {
						
					@Override
					public void onSuccess(String result) {
						dismissDialog();
						// fastjson reads the reply as a JSON array of AddressBean; the resulting
						// list is sent as msg.obj whether or not it has entries, so the handler
						// must cope with a null or empty list.
						List<AddressBean> _addressList = JSON.parseArray(result, AddressBean.class);
						if (null != _addressList &&
								_addressList.size() != 0) {
							
						}
						_handlder.sendMessage(_handlder.obtainMessage(FLAG_QUERY_ADDRESS, 
																	  _addressList));
					}
			
		}, new IFailCallback() {
					
					@Override
					public void onFail(String result) {
						dismissDialog();
						FlagMessageBean _flagMessage = JSON.parseObject(result, FlagMessageBean.class);
						if (_flagMessage != null &&
								_flagMessage.getFlag().equals("0")) {
							Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}, kvs);
	}
	
	/**
	 * 查询单个收货地址的详情
	 * @param kvs
	 */
	public void queryAddressDetail(Object... kvs) {
		new NetConnection(_context, 
				  "http://app.service.example/" + SERVER_FN_QUERY_ADDRESS_DETAIL,
				  Config.Method_POST, 
				  new ISuccessCallback() {
					
						@Override
						public void onSuccess(String result) {
							dismissDialog();
							// A single AddressBean parsed from the reply object becomes msg.obj
							// for FLAG_QUERY_ADDRESS_DETAIL.
							AddressBean _addressBean = JSON.parseObject(result, AddressBean.class);
							_handlder.sendMessage(_handlder.obtainMessage(FLAG_QUERY_ADDRESS_DETAIL,
																		  _addressBean));
						}
				
					}, new IFailCallback() {
							
						@Override
						public void onFail(String result) {
							dismissDialog();
							FlagMessageBean _flagMessage = JSON.parseObject(result, FlagMessageBean.class);
							if (_flagMessage != null &&
									_flagMessage.getFlag().equals("0")) {
								Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}, kvs);
	}
	
	/**
	 * Shared by every callback above; a null dialog is skipped, so the presenter also works
	 * without one.
	 */
	private void dismissDialog() {
		if (null != _progressDialog) {
			_progressDialog.dismiss();
		}
	}
}
