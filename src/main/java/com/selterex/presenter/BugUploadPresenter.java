/*
 * Uploads a bug report by POSTing the caller's kvs through NetConnection to a fixed base address
 * plus the bug-record path. Both callbacks only close the progress dialog: the reply text is not
 * read and no message is posted, so success and failure look the same to the caller.
 */
package com.selterex.presenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;

import com.selterex.constant.Config;
import com.selterex.http.NetConnection;
import com.selterex.http.NetConnection.IFailCallback;
import com.selterex.http.NetConnection.ISuccessCallback;

public class BugUploadPresenter extends BasePresenter {
	private final String UPLOAD_BUG = "appMobile/bugRecord";
	/**
	 * 上传bug成功
	 */
	private final int UPLOAD_SUCCESS = 0;
	
	private Handler _handler;
	
	/**
	 * Takes a ProgressDialog, narrower than the base Dialog field it is stored into; null is
	 * allowed because dismissDialog checks for it.
	 */
	public BugUploadPresenter(Context _context,
							  FragmentManager _fragmentManager,
							  ProgressDialog _progressDialog) {
		this._context = _context;
		this._fragmentManager = _fragmentManager;
		this._progressDialog = _progressDialog;
	}
	
	public void setHandler(Handler _handler) {
		this._handler = _handler;
	}
	
	/**
	 * 上传bug报告至服务器
	 * @param kvs
	 */
	public void uploadBug(Object... kvs) {
		new NetConnection(_context,
						  "http://app.service.example/" + UPLOAD_BUG,
						  Config.Method_POST,
						  new ISuccessCallback() {
							  @Override
							  public void onSuccess(String result) {
								  dismissDialog();
							  } /* onSuccess */
						  },
						  new IFailCallback() {
							  @Override
							  public void onFail(String result) {
								  dismissDialog();
							  }
						  },
						  kvs);
		
	} /* uploadBug */
}
