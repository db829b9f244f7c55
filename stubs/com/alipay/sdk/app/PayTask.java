// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). BILLING STAND-IN: it hands the order
// to no payment service and always answers unpaid: resultStatus 6001 (payment not completed),
// never 9000 (success). Written for the app's pay screen; no Alipay class was in the tree.
//
// The result has Alipay's text form "resultStatus={...};memo={...};result={...}". Like the real
// call, pay() is meant to run off the main thread; the stand-in returns at once.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** activity: the screen the real SDK shows its pay UI over; the stand-in shows none. */
    public PayTask(Activity activity) {
    }

    /**
     * Pays the order described by payInfo (the signed order string from the server). The
     * stand-in pays nothing and answers resultStatus 6001.
     */
    public String pay(String payInfo, boolean showLoading) {
        return "resultStatus={6001};memo={支付未完成};result={}";
    }
}
