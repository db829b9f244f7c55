// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim.IYWLoginService): login of a
// YWIMKit. In the stand-in, login always succeeds (no IM server). Written from the app's callers.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {

    /** Logs in; onSuccess() on the main thread. */
    void login(YWLoginParam param, IWxCallback callback);

    /** Logs out; onSuccess() on the main thread. */
    void logout(IWxCallback callback);
}
