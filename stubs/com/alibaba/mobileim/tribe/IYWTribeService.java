// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim.tribe.IYWTribeService): group
// ("tribe") calls of a YWIMKit. In the stand-in, joining always succeeds and the groups joined are
// kept in the kit. Written from the app's callers.
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWTribeService {

    /** Joins group tribeId; onSuccess(tribeId) on the main thread. */
    void joinTribe(IWxCallback callback, long tribeId);

    /** onSuccess(List<Long> of the groups joined) on the main thread. */
    void getAllTribesFromServer(IWxCallback callback);
}
