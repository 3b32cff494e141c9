/*
 * Sends the push channel's broadcasts to the app and checks the notifications it posts and what
 * the front end then gets through EmasPush. A pass-through message becomes a system notification
 * whose tap intent carries its fields to MainActivity. An opened notice that arrives before the
 * plugin loads is held for checkPendingNotification; once the plugin exists it goes out as a
 * notificationOpened event instead. Further tests cover title fallbacks, bad payloads, the
 * per-kind switches, vendor registration by manifest meta-data and a catch-all receiver.
 */
package com.fenretro.oamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.getcapacitor.JSObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws ReflectiveOperationException {
        TestSupport.resetStatics();
    }

    /** The push channel's broadcast to the manifest's receiver. */
    static void broadcast(String action, String... extras) {
        // Setting the package keeps the broadcast to this app's own receivers.
        Intent intent = new Intent(action).setPackage("com.fenretro.oamobile");
        // Extras come as name, value pairs, so their count must be even.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Receivers run on the main looper, so idling lets the broadcast be handled before the
        // test looks.
        TestSupport.idle(0);
    }

    static void push(String content) {
        broadcast(MessageReceiver.ACTION_MESSAGE, MessageReceiver.EXTRA_CONTENT, content);
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private Notification onlyNotification() {
        assertEquals(1, notifications().size());
        return notifications().get(0);
    }

    @Test
    public void passThroughMessageBecomesNotificationWhoseTapReachesTheFrontEndOnce() throws Exception {
        push("{\"title\":\"审批提醒\",\"body\":\"请审批报销单\",\"type\":\"APPROVAL\",\"id\":7}");
        Notification notification = onlyNotification();
        assertEquals("emas_default", notification.getChannelId());
        assertEquals("审批提醒", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("请审批报销单", notification.extras.getString(Notification.EXTRA_TEXT));

        // The tap intent is read back from the notification's PendingIntent and used to start
        // MainActivity as a tap would.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = TestSupport.startMain(tap);
        JSONObject opened = TestSupport.call(main, "EmasPush", "checkPendingNotification", new JSObject())
                .result.getJSONObject("notification");
        assertEquals("审批提醒", opened.getString("title"));
        assertEquals("请审批报销单", opened.getString("body"));
        // The numeric id 7 reaches the front end as the string "7".
        assertEquals("7", opened.getString("id"));
        assertEquals("APPROVAL", opened.getString("type"));
        // A pending notice is handed over once: a second check has no notification key.
        assertFalse(TestSupport.call(main, "EmasPush", "checkPendingNotification", new JSObject()).result.has("notification"));

        // A tap while the app runs reaches it as a new intent.
        push("{\"title\":\"第二条\"}");
        // The second tap goes to another MainActivity as a new intent, yet the check through the
        // first activity sees it, since the pending notice is held in static state.
        Robolectric.buildActivity(MainActivity.class).setup()
                .newIntent(shadowOf(notifications().get(1).contentIntent).getSavedIntent());
        assertEquals("第二条", TestSupport.call(main, "EmasPush", "checkPendingNotification", new JSObject())
                .result.getJSONObject("notification").getString("title"));
    }

    @Test
    public void emptyTitleAndBodyFallBack() {
        // All five switches on, so the finance message, which is silenced with no saved switches,
        // is shown too.
        PushNotificationHelper.saveNotifyPreferences(app, true, true, true, true, true);
        String finance = "{\"type\":\"FINANCE_PAY\"}";
        push(finance);
        push("{\"type\":\"myTask\",\"content\":\"内容\"}");
        push("{\"type\":\"NEWS\",\"body\":\"正文\"}");
        List<String> shown = new ArrayList<>();
        for (Notification n : notifications()) {
            shown.add(n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT));
        }
        // Expected fallbacks: a finance type with no title or body gets a finance title and the
        // raw JSON as text; myTask uses content as text under a to-do title; an unknown type takes
        // the app name as title.
        assertTrue(shown.contains("财务提醒|" + finance));
        assertTrue(shown.contains("待办提醒|内容"));
        assertTrue(shown.contains(app.getString(R.string.app_name) + "|正文"));
    }

    @Test
    public void badPayloadShowsNothingAndIsLogged() {
        push("not json");
        // Non-JSON content posts nothing; the receiver logs the failure ending with the raw
        // payload.
        assertTrue(notifications().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("EmasReceiver").stream()
                .anyMatch(log -> log.msg.startsWith("Failed to handle") && log.msg.endsWith("not json")));
    }

    @Test
    public void openedNotificationIsPendingUntilThePluginLoadsThenAnEvent() throws Exception {
        String extras = "{\"id\":\"9\"}";
        // Opened before any MainActivity exists, so no plugin is loaded and the notice is held
        // pending.
        broadcast(MessageReceiver.ACTION_NOTIFICATION_OPENED, MessageReceiver.EXTRA_TITLE, "早",
                MessageReceiver.EXTRA_SUMMARY, "先到", MessageReceiver.EXTRA_EXTRA_MAP, extras);
        MainActivity main = TestSupport.startMain(null);
        JSONObject pending = TestSupport.call(main, "EmasPush", "checkPendingNotification", new JSObject())
                .result.getJSONObject("notification");
        assertEquals("早", pending.getString("title"));

        List<JSObject> events = new ArrayList<>();
        // With the plugin loaded, later opened and clicked-without-action broadcasts become
        // events, and the id from the extraMap JSON is merged in as a field.
        main.getBridge().addListener("EmasPush", "notificationOpened", events::add);
        broadcast(MessageReceiver.ACTION_NOTIFICATION_OPENED, MessageReceiver.EXTRA_TITLE, "标题",
                MessageReceiver.EXTRA_SUMMARY, "摘要", MessageReceiver.EXTRA_EXTRA_MAP, extras);
        broadcast(MessageReceiver.ACTION_NOTIFICATION_CLICKED_NO_ACTION, MessageReceiver.EXTRA_TITLE, "无动作");
        assertEquals(2, events.size());
        assertEquals("标题", events.get(0).getString("title"));
        assertEquals("摘要", events.get(0).getString("body"));
        assertEquals("9", events.get(0).getString("id"));
        assertEquals("无动作", events.get(1).getString("title"));
        // Events go out directly, and the earlier pending notice was already taken, so nothing is
        // left.
        assertFalse(TestSupport.call(main, "EmasPush", "checkPendingNotification", new JSObject()).result.has("notification"));
    }

    @Test
    public void popupPushHandsOnTheNoticeThenOpensMain() throws Exception {
        Intent popup = new Intent(app, PopupPushActivity.class).putExtra(MessageReceiver.EXTRA_TITLE, "弹窗")
                .putExtra(MessageReceiver.EXTRA_SUMMARY, "摘要").putExtra(MessageReceiver.EXTRA_EXTRA_MAP, "{\"k\":\"v\"}");
        PopupPushActivity activity = Robolectric.buildActivity(PopupPushActivity.class, popup).setup().get();
        // The popup screen only hands on the notice, opens MainActivity and finishes.
        TestSupport.assertOpensMainAndFinishes(activity);
        MainActivity main = TestSupport.startMain(null);
        JSONObject pending = TestSupport.call(main, "EmasPush", "checkPendingNotification", new JSObject())
                .result.getJSONObject("notification");
        assertEquals("弹窗", pending.getString("title"));
        // Each key of the extraMap JSON becomes a top-level field of the notice.
        assertEquals("v", pending.getString("k"));

        List<JSObject> events = new ArrayList<>();
        main.getBridge().addListener("EmasPush", "notificationOpened", events::add);
        // With a plugin now loaded, a second popup delivers its notice as an event rather than
        // holding it.
        Robolectric.buildActivity(PopupPushActivity.class, popup).setup();
        assertEquals("v", events.get(0).getString("k"));
    }

    @Test
    public void vendorChannelsRegisterOnlyWithTheirMetaData() {
        // Without vendor meta-data each vendor is skipped with a log line, and vivo's registrar
        // logs nothing.
        MainApplication.initEmasPush(app);
        TestSupport.idle(0);
        for (String vendor : new String[] {"Xiaomi", "OPPO", "vivo", "HONOR"}) {
            assertTrue(vendor, ShadowLog.getLogsForTag("EmasInit").stream().anyMatch(log -> log.msg.startsWith("Skip " + vendor)));
        }
        assertTrue(ShadowLog.getLogsForTag("VivoRegister").isEmpty());

        ShadowLog.clear();
        // Meta-data is given as name, value pairs; with all vendors set none is skipped, and each
        // vendor's registrar logs the id or key it received, vivo its turn-on state.
        TestSupport.setMetaData("com.fenretro.push.xiaomi_app_id", "2882", "com.fenretro.push.xiaomi_app_key", "58",
                "com.fenretro.push.oppo_app_key", "ok", "com.fenretro.push.oppo_app_secret", "os",
                "com.vivo.push.app_id", "105", "com.vivo.push.api_key", "vk", "com.hihonor.push.app_id", "104");
        MainApplication.initEmasPush(app);
        TestSupport.idle(0);
        assertTrue(ShadowLog.getLogsForTag("EmasInit").stream().noneMatch(log -> log.msg.startsWith("Skip")));
        assertEquals("register Xiaomi push, appId=2882", ShadowLog.getLogsForTag("MiPushRegister").get(0).msg);
        assertEquals("register OPPO push, appKey=ok", ShadowLog.getLogsForTag("OppoRegister").get(0).msg);
        assertEquals("vivo turn on push, state=0", ShadowLog.getLogsForTag("VivoRegister").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("HonorRegister").size());
    }

    @Test
    public void notifySwitchRules() {
        // An unknown type with no matching text is shown; the kind is also matched in the second
        // and third arguments, trimmed and case-insensitive, so " Finance_pay " counts as finance,
        // silenced with no saved switches.
        assertTrue(PushNotificationHelper.shouldNotify(app, "UNKNOWN", "", ""));
        assertFalse(PushNotificationHelper.shouldNotify(app, "", " Finance_pay ", ""));

        PushNotificationHelper.saveNotifyPreferences(app, true, false, true, false, false);
        // A to-do that is also finance follows the to-do switch.
        assertFalse(PushNotificationHelper.shouldNotify(app, "FINANCE_TODO", "", ""));
        assertFalse(PushNotificationHelper.shouldNotify(app, "", "", " meeting "));
        assertFalse(PushNotificationHelper.shouldNotify(app, "calendar_invite", "", ""));

        // With only the first switch off even an unknown type is silenced, and null second and
        // third arguments are accepted.
        PushNotificationHelper.saveNotifyPreferences(app, false, true, true, true, true);
        assertFalse(PushNotificationHelper.shouldNotify(app, "UNKNOWN", null, null));
    }

    @Test
    public void aliPushReceiverTakesAnyBroadcastAndIgnoresIt() {
        // An explicit intent with any action resolves to AliPushReceiver, so its manifest entry
        // takes every action; sending one posts nothing and starts nothing.
        Intent any = new Intent("any.action").setClassName(app, AliPushReceiver.class.getName());
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(any, 0).size());
        app.sendBroadcast(any);
        TestSupport.idle(0);
        assertTrue(notifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
