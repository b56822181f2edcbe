package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the Xiaomi push service (a vendor SDK and service that cannot be had): registering
 * only records that the app asked for push; no messages ever arrive.
 */
public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        Log.i("MiPushClient", "push registration asked for " + context.getPackageName() + " (stand-in, no service)");
    }
}
