/*
 * Stores the context, fragment manager and progress dialog in the fields it inherits; it defines
 * no request methods.
 */
package com.selterex.presenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;

public class EnvelopePresenter extends BasePresenter {
    private static final String SERVER_FN = "users/regOrLog";

    private Handler _handler;

    public EnvelopePresenter(Context _context, FragmentManager _fragmentManager, ProgressDialog _progressDialog) {
        this._context = _context;
        this._fragmentManager = _fragmentManager;
        this._progressDialog = _progressDialog;
    }

}
