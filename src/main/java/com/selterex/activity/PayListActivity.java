/*
 * Pays one existing order, identified by the orderSn extra, through either WeChat or Alipay. Each
 * button shows the dialog and asks PayPresenter for a signed payment using the same order, user
 * and phone values; the presenter answers on _handler with a PayReq for WeChat or a signed string
 * for Alipay. Either path ends in afterPay, which reports the outcome and replaces this screen
 * with the order detail screen.
 */
package com.selterex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.selterex.R;
import com.selterex.presenter.PayPresenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.widget.CustomTitle;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 支付订单界面：微信或支付宝支付一个订单，之后进入订单详情
 */
public class PayListActivity extends BaseActivity {

    private CustomTitle ct_pay_list_title;
    private TextView tv_pay_list_order_sn;
    private TextView tv_pay_list_detail;
    private TextView tv_pay_list_total_price;
    private RelativeLayout rl_pay_list_wechat;
    private RelativeLayout rl_pay_list_alipay;

    private PayPresenter _payPresenter;
    private String orderSn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_list);
        orderSn = getIntent().getStringExtra("orderSn");
        String totalPrice = getIntent().getStringExtra("totalPrice");
        String detail = getIntent().getStringExtra("detail");

        ct_pay_list_title = (CustomTitle) findViewById(R.id.ct_pay_list_title);
        tv_pay_list_order_sn = (TextView) findViewById(R.id.tv_pay_list_order_sn);
        tv_pay_list_detail = (TextView) findViewById(R.id.tv_pay_list_detail);
        tv_pay_list_total_price = (TextView) findViewById(R.id.tv_pay_list_total_price);
        rl_pay_list_wechat = (RelativeLayout) findViewById(R.id.rl_pay_list_wechat);
        rl_pay_list_alipay = (RelativeLayout) findViewById(R.id.rl_pay_list_alipay);

        initBackTitle(ct_pay_list_title, "支付订单");
        // A missing extra shows as a blank rather than the text "null".
        tv_pay_list_order_sn.setText("订单号：" + (orderSn == null ? "" : orderSn));
        if (detail != null) {
            tv_pay_list_detail.setText(detail);
        } else {
            // Without a detail extra the line is hidden rather than left empty.
            tv_pay_list_detail.setVisibility(View.GONE);
        }
        tv_pay_list_total_price.setText("应付金额：¥" + (totalPrice == null ? "" : totalPrice));

        _progressDialog = ProgressDialogUtils.createLineLoadingDialog(this, "");
        _payPresenter = new PayPresenter(this, _progressDialog);
        _payPresenter.setHandler(_handler);

        rl_pay_list_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _progressDialog.show();
                _payPresenter.getWXSignature(payKvs());
            }
        });
        rl_pay_list_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _progressDialog.show();
                _payPresenter.getZhifubaoSignature(payKvs());
            }
        });
    }

    /**
     * Key and value pairs in alternating order, rebuilt on each tap so they read the currently
     * stored user id and phone.
     */
    private Object[] payKvs() {
        return new Object[]{"orderSn", orderSn,
                "userId", SharedPHelper.getValue(this, "userinfo_userid"),
                "mobile", SharedPHelper.getValue(this, "userinfo_phone")};
    }

    /**
     * 微信预付单：交给微信客户端，支付结果只回到 wxapi.WXPayEntryActivity
     */
    private void payByWX(PayReq req) {
        // The API object is created lazily and kept in WelcomeActivity's static field, so later
        // payments reuse the same registered instance.
        if (WelcomeActivity.wxApi == null) {
            IWXAPI _api = WXAPIFactory.createWXAPI(this, null);
            _api.registerApp("YOUR_WX_APP_ID");
            WelcomeActivity.wxApi = _api;
        }
        WelcomeActivity.wxApi.sendReq(req);
        // 本界面收不到微信的支付结果，订单仍为未支付
        afterPay(false);
    }

    /**
     * 支付宝：在子线程调用支付，结果回到主线程
     */
    private void payByZhifubao(final String payInfo) {
        // The Alipay call blocks until the user leaves the payment flow, so it runs off the main
        // thread and the toast and next screen wait for runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = new PayTask(PayListActivity.this).pay(payInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a status of "9000" counts as paid; any other code, or a result with
                        // no status, is reported as unpaid.
                        afterPay("9000".equals(getResultStatus(result)));
                    }
                });
            }
        }).start();
    }

    /**
     * 取出 resultStatus={xxxx} 中的状态码
     */
    private String getResultStatus(String result) {
        String _key = "resultStatus={";
        if (result == null || !result.contains(_key)) {
            return "";
        }
        // Example: for "resultStatus={9000};memo={}" the start index lands just after the opening
        // brace and the substring up to the next "}" gives "9000".
        int _start = result.indexOf(_key) + _key.length();
        return result.substring(_start, result.indexOf("}", _start));
    }

    /**
     * 提示支付结果，进入订单详情
     */
    private void afterPay(boolean paid) {
        Toast.makeText(this, paid ? "支付成功" : "订单未支付", Toast.LENGTH_SHORT).show();
        // The detail screen opens whether or not payment succeeded, and finish drops this screen
        // from the back stack.
        Intent _intent = new Intent(this, MealSuccDetailsActivity.class);
        _intent.putExtra("orderSn", orderSn);
        startActivity(_intent);
        finish();
    }

    /**
     * Runs on the main thread; payByZhifubao then moves the blocking call off it.
     */
    private Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PayPresenter.FLAG_ZHIFUBAO:
                    payByZhifubao((String) msg.obj);
                    break;
                case PayPresenter.FLAG_WX:
                    payByWX((PayReq) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
