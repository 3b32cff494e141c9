/*
 * Decides from locally saved switches whether a push message should surface as a system
 * notification, posts it, and carries its content back into the app when the user taps it.
 * showNotification packs the title, body and extras (as JSON text) into a MainActivity intent.
 * handleLaunchIntent later reads those three extras, hands them to EmasPushPlugin and strips them.
 * saveNotifyPreferences and shouldNotify share one preferences file and key set. putExtrasFromJson
 * does the reverse of toJson, flattening JSON into a string map.
 */
package com.fenretro.oamobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 按本地通知开关决定是否展示推送、弹出系统通知；
 * 用户点击通知启动 ``MainActivity`` 时由 {@link #handleLaunchIntent(Intent)} 把标题/正文/extras
 * 暂存到 {@link EmasPushPlugin#setPendingNotification(String,String,String)}。
 */
public final class PushNotificationHelper {
    private PushNotificationHelper() {
    }

    /**
     * saveNotifyPreferences writes and shouldNotify reads the same file and keys, so renaming
     * either side silently resets every switch to its default.
     */
    static final String PREFS_NAME = "push_notify_prefs";
    static final String KEY_PUSH = "push";
    static final String KEY_TODO = "todo";
    static final String KEY_FINANCE = "finance";
    static final String KEY_MEETING = "meeting";
    static final String KEY_SCHEDULE = "schedule";

    static final String EXTRA_TITLE = "push_title";
    static final String EXTRA_BODY = "push_body";
    static final String EXTRA_EXTRAS = "push_extras";

    /**
     * Each posted notification takes the next value, starting at 40001. It is both the
     * PendingIntent request code and the notification id, so earlier notifications are neither
     * replaced nor have their tap extras overwritten.
     */
    private static final AtomicInteger NOTIFICATION_SEQ = new AtomicInteger(40000);

    public static void saveNotifyPreferences(Context ctx, boolean push, boolean todo, boolean finance,
            boolean meeting, boolean schedule) {
        // apply() writes asynchronously, so an immediate shouldNotify call still sees the new
        // values through the in-memory preferences.
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_PUSH, push)
                .putBoolean(KEY_TODO, todo)
                .putBoolean(KEY_FINANCE, finance)
                .putBoolean(KEY_MEETING, meeting)
                .putBoolean(KEY_SCHEDULE, schedule)
                .apply();
    }

    /**
     * 根据 flowCode/type/calendarType 判断是否发本地系统通知；
     * 未识别类型默认放行。flowCode 为 ``finance_*`` 或 type 含 ``FINANCE`` 时按财务开关决定（默认关）。
     */
    public static boolean shouldNotify(Context ctx, String type, String flowCode, String calendarType) {
        SharedPreferences p = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The master switch defaults to true, so a user who never saved preferences gets
        // notifications.
        if (!p.getBoolean(KEY_PUSH, true)) {
            return false;
        }
        // Null inputs become empty strings, which match no category and fall through to the final
        // allow.
        String t = type != null ? type.trim().toUpperCase() : "";
        String f = flowCode != null ? flowCode.trim().toLowerCase() : "";
        String c = calendarType != null ? calendarType.trim().toUpperCase() : "";
        // The flags can overlap, so the order of the checks below decides which switch applies.
        boolean isFinance = t.contains("FINANCE") || f.startsWith("finance_");
        boolean isTodo = t.contains("TODO") || t.contains("TASK_ASSIGNED");
        boolean isMeeting = t.contains("MEETING") || "MEETING".equals(c);
        boolean isSchedule = t.contains("SCHEDULE") || t.contains("CALENDAR") || t.contains("INVITE");

        if (isTodo) {
            return p.getBoolean(KEY_TODO, true);
        }
        if (isFinance) {
            // Finance is the only category that is off until the user enables it.
            return p.getBoolean(KEY_FINANCE, false);
        }
        if (isMeeting) {
            return p.getBoolean(KEY_MEETING, true);
        }
        if (isSchedule) {
            return p.getBoolean(KEY_SCHEDULE, true);
        }
        return true;
    }

    public static void showNotification(Context ctx, String title, String body, Map<String, String> extras) {
        // The channel must exist before a notification is built for CHANNEL_ID.
        MainApplication.createNotificationChannelIfNeeded(ctx);

        String extrasJson = toJson(extras);
        /*
         * 点通知后用 CLEAR_TOP，减少第二个 ``MainActivity`` 叠在旧任务上。
         */
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Null becomes "", so a tapped notification always carries a non-null title and
        // handleLaunchIntent does not skip it.
        intent.putExtra(EXTRA_TITLE, title != null ? title : "");
        intent.putExtra(EXTRA_BODY, body != null ? body : "");
        intent.putExtra(EXTRA_EXTRAS, extrasJson);

        int requestCode = NOTIFICATION_SEQ.incrementAndGet();
        int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        // With a unique request code, FLAG_UPDATE_CURRENT only ever refreshes this notification's
        // own intent.
        piFlags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pi = PendingIntent.getActivity(ctx, requestCode, intent, piFlags);

        Notification n = new NotificationCompat.Builder(ctx, MainApplication.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_icon_config_sample)
                .setContentTitle(title != null && !title.isEmpty() ? title : ctx.getString(R.string.app_name))
                .setContentText(body != null ? body : "")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body != null ? body : ""))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentIntent(pi)
                .build();

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(requestCode, n);
        }
    }

    public static void handleLaunchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        String extras = intent.getStringExtra(EXTRA_EXTRAS);
        // Ordinary launches carry neither extra and leave any pending notification untouched.
        if (title == null && extras == null) {
            return;
        }
        String body = intent.getStringExtra(EXTRA_BODY);
        EmasPushPlugin.setPendingNotification(
                title != null ? title : "",
                body != null ? body : "",
                extras != null ? extras : "{}");
        // Stripping the extras makes a second pass over the same Intent return early instead of
        // queuing the notification again.
        intent.removeExtra(EXTRA_TITLE);
        intent.removeExtra(EXTRA_BODY);
        intent.removeExtra(EXTRA_EXTRAS);
    }

    /**
     * A null map yields "{}". Entries that JSONObject rejects are skipped one by one, so one bad
     * entry does not lose the rest.
     */
    private static String toJson(Map<String, String> extras) {
        JSONObject o = new JSONObject();
        if (extras == null) {
            return o.toString();
        }
        for (Map.Entry<String, String> e : extras.entrySet()) {
            try {
                o.put(e.getKey(), e.getValue());
            } catch (Exception ignored) {
            }
        }
        return o.toString();
    }

    /** 把 JSON 中非空字段以字符串形式写入 out */
    static void putExtrasFromJson(JSONObject object, Map<String, String> out) {
        if (object == null || out == null) {
            return;
        }
        Iterator<String> it = object.keys();
        while (it.hasNext()) {
            String key = it.next();
            // Nested objects and numbers are stored as their string form via String.valueOf, and
            // keys with no value are skipped.
            Object v = object.opt(key);
            if (v != null) {
                out.put(key, String.valueOf(v));
            }
        }
    }
}
