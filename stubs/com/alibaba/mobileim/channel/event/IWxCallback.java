// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim.channel.event.IWxCallback): the
// result callback of the IM calls. The stand-in calls it on the main thread. Written from the
// app's callers.
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {

    void onSuccess(Object... result);

    void onProgress(int progress);

    void onError(int code, String info);
}
