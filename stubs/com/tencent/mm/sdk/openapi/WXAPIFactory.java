// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). BILLING STAND-IN: the
// IWXAPI it makes talks to no WeChat client; sendReq always answers false, so no payment is ever
// made. Written from the app's callers.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(appId);
    }

    private static class StandInWXAPI implements IWXAPI {
        private String appId;

        StandInWXAPI(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        /** No WeChat client: the request goes nowhere and is not paid. */
        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
