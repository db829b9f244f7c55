// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq): base of the requests
// sent with IWXAPI.sendReq. Written from the app's callers.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
