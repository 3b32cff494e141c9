// Stand-in for EMAS's Honor channel (vendor push services are not rebuilt): logs the registration.
package com.alibaba.sdk.android.push;

import android.app.Application;
import android.util.Log;

public final class HonorRegister {
    private HonorRegister() {
    }

    public static void register(Application application) {
        Log.i("HonorRegister", "register HONOR push for " + application.getPackageName());
    }
}
