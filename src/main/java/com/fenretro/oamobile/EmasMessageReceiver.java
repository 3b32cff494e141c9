/*
 * Receives EMAS push callbacks and acts on two of them. A pass-through message is parsed as JSON,
 * filtered by the user's notify preferences, given a fallback title and body, and shown through
 * PushNotificationHelper. A tap on a notification is forwarded to the loaded EmasPushPlugin
 * instance, or stored as a pending tap when no instance exists yet. The other notification
 * callbacks only log.
 */
package com.fenretro.oamobile;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * EMAS 消息接收器
 * 负责接收透传消息和通知事件
 */
public class EmasMessageReceiver extends MessageReceiver {
    private static final String TAG = "EmasReceiver";

    /**
     * 接收透传消息
     * 在这里手动显示通知
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        if (context == null || cPushMessage == null) {
            return;
        }

        String content = cPushMessage.getContent();
        Log.d(TAG, "onMessage: " + content);

        try {
            // A null content parses as an empty object, so every field falls back to its empty
            // default and the message still goes through the preference check.
            JSONObject json = new JSONObject(content != null ? content : "{}");
            String type = json.optString("type", "");
            String flowCode = json.optString("flowCode", "");
            String calendarType = json.optString("calendarType", "");

            // Filtering runs before the title, body and extras are built, so a skipped message
            // does no further work.
            if (!PushNotificationHelper.shouldNotify(context, type, flowCode, calendarType)) {
                Log.d(TAG, "Skip push by notify preferences: type=" + type);
                return;
            }

            String title = json.optString("title", "");
            String body = json.optString("body", "");
            if (title.isEmpty()) title = resolveDefaultTitle(context, type, flowCode);
            if (body.isEmpty()) body = json.optString("content", content != null ? content : "");

            Map<String, String> extras = new HashMap<>();
            PushNotificationHelper.putExtrasFromJson(json, extras);
            // The top-level type is added only when the extras copied from the JSON have no type
            // key, so a type already copied there is kept.
            if (!extras.containsKey("type") && type != null && !type.isEmpty()) {
                extras.put("type", type);
            }

            // 手动显示透传消息的通知
            PushNotificationHelper.showNotification(context, title, body, extras);
        } catch (Exception e) {
            // Malformed JSON or any exception from the helper lands here, and the message is
            // logged and dropped without a notification.
            Log.w(TAG, "Failed to handle透传 message: " + content, e);
        }
    }

    /**
     * 接收通知
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.d(TAG, "onNotification: " + title);
    }

    /**
     * 处理应用内通知
     */
    @Override
    public void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.d(TAG, "onNotificationReceivedInApp: " + title);
    }

    /**
     * 处理通知打开事件（用户点击通知）
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.d(TAG, "onNotificationOpened: title=" + title + " extraMap=" + extraMap);
        
        // 通过 Capacitor 插件通知前端
        EmasPushPlugin plugin = EmasPushPlugin.getInstance();
        // The instance is set in EmasPushPlugin.load(). Before that, the tap is kept so the front
        // end can collect it later through checkPendingNotification.
        if (plugin != null) {
            plugin.handleNotificationOpened(title, summary, extraMap);
        } else {
            // 插件实例还未创建时，保存待处理状态
            EmasPushPlugin.setPendingNotification(title, summary, extraMap);
        }
    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        Log.d(TAG, "onNotificationRemoved: " + messageId);
    }

    @Override
    public void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        // A click with no configured action is handled exactly like an opened notification.
        onNotificationOpened(context, title, summary, extraMap);
    }

    private static String resolveDefaultTitle(Context context, String type, String flowCode) {
        String normalizedType = type != null ? type.trim().toUpperCase() : "";
        String normalizedFlowCode = flowCode != null ? flowCode.trim().toLowerCase() : "";
        if (normalizedType.contains("FINANCE") || normalizedFlowCode.startsWith("finance_")) {
            return "财务提醒";
        }
        if (normalizedType.contains("TODO") || normalizedType.contains("TASK")) {
            return "待办提醒";
        }
        return context.getString(R.string.app_name);
    }
}
