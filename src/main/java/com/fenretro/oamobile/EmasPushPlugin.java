/*
 * Capacitor plugin "EmasPush" that bridges the EMAS push SDK to the web layer. It starts the push
 * service after consent, requests notification permission, polls for the device ID, saves
 * per-category notify preferences and opens battery-optimisation settings. A notification tap
 * reaches the front end in one of two ways. When an instance has loaded, it arrives as a
 * "notificationOpened" event. Otherwise it is held as a single pending payload that
 * checkPendingNotification hands out once. Both paths build the same payload from the title, the
 * summary and a JSON extras string.
 */
package com.fenretro.oamobile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EMAS 推送插件，向前端暴露 Capacitor 接口
 * - requestPermissions: 申请通知权限
 * - getDeviceId: 获取 EMAS Device ID
 */
@CapacitorPlugin(
    name = "EmasPush",
    permissions = {
        @Permission(
            alias = "notifications",
            strings = { Manifest.permission.POST_NOTIFICATIONS }
        )
    }
)
public class EmasPushPlugin extends Plugin {

    private static final String TAG = "EmasPushPlugin";

    // 保存 plugin 实例引用，供其他类访问
    private static EmasPushPlugin instance;

    // 待处理的通知点击事件
    private static JSObject pendingNotification = null;

    // Returns null until load() has run, so callers must check before using it.
    public static EmasPushPlugin getInstance() {
        return instance;
    }

    // Each call replaces any earlier pending tap, so only the latest one waits to be consumed.
    public static void setPendingNotification(String title, String summary, String extraMap) {
        pendingNotification = buildNotificationPayload(title, summary, extraMap);
    }

    @Override
    public void load() {
        // The static reference lets receivers outside Capacitor reach the plugin to emit events.
        instance = this;
    }

    @PluginMethod
    public void initAfterConsent(PluginCall call) {
        Context context = getContext();
        // Runs the three MainApplication steps in this sequence and then resolves with no data.
        MainApplication.markPrivacyAccepted(context);
        MainApplication.createNotificationChannelIfNeeded(context);
        MainApplication.initEmasPush(context);
        call.resolve();
    }

    @Override
    @PluginMethod
    public void requestPermissions(PluginCall call) {
        // Below Android 13 there is no runtime notification permission, so the call resolves as
        // granted straight away. On 13 and later it does so only when the permission is already
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (getPermissionState("notifications") != PermissionState.GRANTED) {
                // The call is settled later in permissionsCallback, not here.
                requestPermissionForAlias("notifications", call, "permissionsCallback");
                return;
            }
        }

        JSObject ret = new JSObject();
        ret.put("notifications", "granted");
        call.resolve(ret);
    }

    @PermissionCallback
    private void permissionsCallback(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("notifications", getPermissionState("notifications") == PermissionState.GRANTED ? "granted" : "denied");
        call.resolve(ret);
    }

    @PluginMethod
    public void getDeviceId(PluginCall call) {
        // The call is saved so it survives the asynchronous polling. It is looked up again by its
        // callback ID and released once it is resolved or rejected.
        bridge.saveCall(call);
        tryResolveDeviceId(call.getCallbackId(), 0);
    }

    @PluginMethod
    public void syncNotifyPreferences(PluginCall call) {
        // When the caller omits a key, every category defaults to on except finance.
        boolean push = call.getBoolean("push", true);
        boolean todo = call.getBoolean("todo", true);
        boolean finance = call.getBoolean("finance", false);
        boolean meeting = call.getBoolean("meeting", true);
        boolean schedule = call.getBoolean("schedule", true);
        PushNotificationHelper.saveNotifyPreferences(getContext(), push, todo, finance, meeting, schedule);
        call.resolve();
    }

    @PluginMethod
    public void checkPendingNotification(PluginCall call) {
        // The pending tap is read and cleared, so it is returned once under "notification" and
        // later calls get an empty object.
        if (pendingNotification != null) {
            JSObject ret = new JSObject();
            ret.put("notification", pendingNotification);
            pendingNotification = null;
            call.resolve(ret);
        } else {
            call.resolve(new JSObject());
        }
    }

    @PluginMethod
    public void openBatteryOptimizationSettings(PluginCall call) {
        try {
            // If the per-app exemption request throws when started, the general
            // battery-optimisation settings list is opened instead.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            Intent fallbackIntent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(fallbackIntent);
        }
        call.resolve();
    }

    public void handleNotificationOpened(String title, String summary, String extraMap) {
        JSObject data = buildNotificationPayload(title, summary, extraMap);
        notifyListeners("notificationOpened", data);
    }

    // Polls on the main looper every 500 ms. Attempt 0 runs immediately. If attempt 20 still finds
    // no ID, after 20 × 500 ms = 10 s of delays, the saved call is rejected.
    private void tryResolveDeviceId(String callbackId, int attempts) {
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        if (deviceId != null && !deviceId.isEmpty()) {
            PluginCall call = bridge.getSavedCall(callbackId);
            // Settling is skipped when no saved call is found for this ID.
            if (call != null) {
                JSObject ret = new JSObject();
                ret.put("deviceId", deviceId);
                call.resolve(ret);
                bridge.releaseCall(call);
            }
            return;
        }

        if (attempts >= 20) {
            PluginCall call = bridge.getSavedCall(callbackId);
            if (call != null) {
                call.reject("EMAS registration timed out after 10 seconds");
                bridge.releaseCall(call);
            }
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(
            () -> tryResolveDeviceId(callbackId, attempts + 1),
            500
        );
    }

    private static JSObject buildNotificationPayload(String title, String summary, String extraMap) {
        JSObject data = new JSObject();
        data.put("title", title != null ? title : "");
        data.put("body", summary != null ? summary : "");

        if (extraMap != null && !extraMap.isEmpty()) {
            try {
                JSONObject extraJson = new JSONObject(extraMap);
                Iterator<String> keys = extraJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    data.put(key, extraJson.getString(key));
                }
            } catch (JSONException e) {
                Log.w(TAG, "Failed to parse extraMap: " + extraMap, e);
            }
        }
        return data;
    }
}
