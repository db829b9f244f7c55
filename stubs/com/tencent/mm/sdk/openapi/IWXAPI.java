// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI). BILLING STAND-IN: there is
// no WeChat client behind it, so sendReq hands a request to no payment service, nothing is ever
// paid, and it answers false (not sent / not paid). Written from the app's callers.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app id with WeChat; true when registered. */
    boolean registerApp(String appId);

    /** Sends a request (e.g. a PayReq) to WeChat; false when it was not sent. */
    boolean sendReq(BaseReq req);
}
