// Stand-in for the Umeng Push SDK 2.x (com.umeng.message.UmengRegistrar): no push service is
// contacted, so the device token is made here, stable for the app's package. Written from the
// app's callers.
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class UmengRegistrar {

    /** The device token; never null. */
    public static String getRegistrationId(Context context) {
        return UUID.nameUUIDFromBytes(("umeng-push:" + context.getPackageName()).getBytes()).toString();
    }
}
