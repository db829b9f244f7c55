/*
 * Holds the context, fragment manager and progress dialog that subclasses fill in their
 * constructors, plus dismissDialog, which closes the dialog only when one was given.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;

public class BasePresenter {
	/**
	 * 上下文,用于显示提示信息
	 */
	protected Context _context;
	
	/**
	 * 显示Fragment
	 */
	protected FragmentManager _fragmentManager;
	
	/**
	 * 等待Dialog，作用于网络连接
	 */
	protected Dialog _progressDialog;
	
	protected void dismissDialog() {
		if (null != _progressDialog) {
			_progressDialog.dismiss();
		}
	}
}
