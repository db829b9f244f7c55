// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim.YWAPI): hands out one YWIMKit per
// user id. No IM server is contacted. Written from the app's callers.
package com.alibaba.mobileim;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {
    private static final Map<String, YWIMKit> kits = new HashMap<String, YWIMKit>();

    /** The kit of userId, made on first use; later calls with the same user id return it. */
    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        YWIMKit kit = kits.get(userId);
        if (kit == null) {
            kit = new YWIMKit(userId, appKey);
            kits.put(userId, kit);
        }
        return kit;
    }

    /** The kit already made for userId, or null. */
    static synchronized YWIMKit findIMKit(String userId) {
        return kits.get(userId);
    }
}
