// Stand-in for ShareSDK 2.x (cn.sharesdk.framework.ShareSDK): no share platform is contacted; it
// only records that the SDK was initialised. Written from the app's callers.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static boolean initialized;

    public static void initSDK(Context context) {
        initialized = true;
    }

    /** Whether initSDK has run (the stand-in's own state). */
    public static boolean isInitialized() {
        return initialized;
    }
}
