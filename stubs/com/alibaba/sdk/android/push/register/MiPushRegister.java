// Stand-in for EMAS's Xiaomi channel (vendor push services are not rebuilt): logs the registration.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public final class MiPushRegister {
    private MiPushRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegister", "register Xiaomi push, appId=" + appId);
    }
}
