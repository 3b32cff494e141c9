// Stand-in for Alibaba's EMAS push SDK (not served here; its push channel can't be had). The push
// channel's broadcasts carry these actions and extras; onReceive turns each into its callback.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.stub.MESSAGE";
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.stub.NOTIFICATION";
    public static final String ACTION_NOTIFICATION_IN_APP = "com.alibaba.sdk.android.push.stub.NOTIFICATION_IN_APP";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.sdk.android.push.stub.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_CLICKED_NO_ACTION =
            "com.alibaba.sdk.android.push.stub.NOTIFICATION_CLICKED_NO_ACTION";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.sdk.android.push.stub.NOTIFICATION_REMOVED";

    /** Extras of the broadcasts; extraMap is a JSON object of strings. */
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_EXTRA_MAP = "extraMap";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_OPEN_ACTIVITY = "openActivity";
    public static final String EXTRA_OPEN_URL = "openUrl";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        String extraMap = intent.getStringExtra(EXTRA_EXTRA_MAP);
        switch (String.valueOf(intent.getAction())) {
            case ACTION_MESSAGE:
                // The message built here carries only the content; EMAS's CPushMessage also
                // carries fields such as the message id and the title.
                onMessage(context, new CPushMessage(intent.getStringExtra(EXTRA_CONTENT)));
                break;
            case ACTION_NOTIFICATION:
                onNotification(context, title, summary, toMap(extraMap));
                break;
            case ACTION_NOTIFICATION_IN_APP:
                onNotificationReceivedInApp(context, title, summary, toMap(extraMap),
                        intent.getIntExtra(EXTRA_OPEN_TYPE, 0), intent.getStringExtra(EXTRA_OPEN_ACTIVITY),
                        intent.getStringExtra(EXTRA_OPEN_URL));
                break;
            case ACTION_NOTIFICATION_OPENED:
                onNotificationOpened(context, title, summary, extraMap);
                break;
            case ACTION_NOTIFICATION_CLICKED_NO_ACTION:
                onNotificationClickedWithNoAction(context, title, summary, extraMap);
                break;
            case ACTION_NOTIFICATION_REMOVED:
                onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
                break;
            default:
                break;
        }
    }

    /** A JSON object of strings as a map; anything else gives an empty map. */
    static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json != null ? json : "{}");
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (JSONException ignored) {
        }
        return map;
    }

    public abstract void onMessage(Context context, CPushMessage message);

    public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    public abstract void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    public abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    public abstract void onNotificationRemoved(Context context, String messageId);
}
