/*
 * Receives the push SDK's callback when a popup-push notification is tapped and turns its extra
 * key/value map into a JSON string. It passes title, summary and extras to the EmasPushPlugin
 * instance, or stores them through setPendingNotification when there is none. It then brings
 * MainActivity forward and finishes itself.
 */
package com.fenretro.oamobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹窗推送透传 Activity。
 * <p>
 * 用户点击弹窗推送（PopupPush）通知时由 SDK 回调 {@link #onSysNoticeOpened}，
 * 传入标题/摘要/自定义键值对；这里交给 {@link EmasPushPlugin} 处理，然后打开 MainActivity。
 */
public class PopupPushActivity extends AndroidPopupActivity {

    private static final String TAG = "PopupPushActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
        String extrasJson = toJson(extMap);

        EmasPushPlugin plugin = EmasPushPlugin.getInstance();
        if (plugin != null) {
            plugin.handleNotificationOpened(title, summary, extrasJson);
        } else {
            // 插件实例不存在时先暂存该通知
            EmasPushPlugin.setPendingNotification(title, summary, extrasJson);
        }

        // 拉起 MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instance, delivered through
        // onNewIntent, instead of stacking a new one.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
        );
        startActivity(intent);
        finish();
    }

    /**
     * A null map gives "{}"; an entry JSONObject rejects is logged and skipped, so the other
     * entries are still passed on.
     */
    private static String toJson(Map<String, String> extMap) {
        JSONObject json = new JSONObject();
        if (extMap == null) return json.toString();
        for (Map.Entry<String, String> entry : extMap.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                Log.w(TAG, "Failed to encode push extra: " + entry.getKey(), e);
            }
        }
        return json.toString();
    }
}
