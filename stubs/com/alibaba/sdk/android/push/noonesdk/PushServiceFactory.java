// Stand-in for Alibaba's EMAS push SDK (not served here): holds the one push service.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public final class PushServiceFactory {

    private static final CloudPushService SERVICE = new CloudPushService();

    private PushServiceFactory() {
    }

    /** Nothing to set up without a push server; the service answers before and after. */
    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
