// Stand-in for Alibaba's EMAS push SDK (not served here; its push server can't be had). With no
// server, registration gives this install a random device id of its own, kept in the app's storage
// so that a restart keeps it, and answers later on the main looper as a real registration does.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class CloudPushService {

    private static final String TAG = "CloudPushService";
    private int logLevel;
    private String deviceId;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void register(Context context, CommonCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("emas_push", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", id).apply();
        }
        String registeredId = id;
        new Handler(Looper.getMainLooper()).post(() -> {
            deviceId = registeredId;
            if (logLevel > 0) {
                Log.i(TAG, "registered, deviceId=" + registeredId);
            }
            callback.onSuccess(registeredId);
        });
    }

    /** Null until a registration has succeeded. */
    public String getDeviceId() {
        return deviceId;
    }
}
