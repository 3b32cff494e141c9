// Stand-in for EMAS's OPPO channel (vendor push services are not rebuilt): logs the registration.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public final class OppoRegister {
    private OppoRegister() {
    }

    public static void register(Context context, String appKey, String appSecret) {
        Log.i("OppoRegister", "register OPPO push, appKey=" + appKey);
    }
}
