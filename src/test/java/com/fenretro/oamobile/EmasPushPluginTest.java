/*
 * Calls the EmasPush plugin through the Capacitor bridge of a freshly started MainActivity, as the
 * front end does, and checks each answer. An Answer with both result and error null is still
 * pending; the tests then advance the main looper or feed a permission result and look again.
 * Covered are start-up after consent, the notification permission request, device-id lookup with
 * its ten-second limit, the per-kind notification switches and the battery-optimization screen.
 */
package com.fenretro.oamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.getcapacitor.JSObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EmasPushPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void start() throws ReflectiveOperationException {
        // Clears the plugin's static instance and pending notification and the push service's
        // device id, so no registration from an earlier test leaks in.
        TestSupport.resetStatics();
        main = TestSupport.startMain(null);
    }

    private TestSupport.Answer call(String method, JSObject options) {
        return TestSupport.call(main, "EmasPush", method, options);
    }

    @Test
    public void initAfterConsentStoresConsentAndStartsPush() {
        TestSupport.Answer answer = call("initAfterConsent", new JSObject());
        // A non-null result means the call resolved at once; it must also persist consent and
        // register push.
        assertNotNull(answer.result);
        assertTrue(MainApplication.isPrivacyAccepted(app));
        TestSupport.assertPushStarted();
    }

    /** Asks a new activity (Android keeps one request at a time), answers, and returns the state. */
    private String askForNotifications(int grantResult) throws Exception {
        main = TestSupport.startMain(null);
        TestSupport.Answer answer = call("requestPermissions", new JSObject());
        // The call stays pending until the permission result arrives.
        assertNull(answer.result);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow application before the callback makes the plugin's own
            // permission check read granted as well.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        }
        // Passing the result through the activity routes it back to the plugin, which then settles
        // the saved call.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grantResult});
        return answer.result.getString("notifications");
    }

    @Test
    public void requestPermissionsAsksOnlyWhenNotGranted() throws Exception {
        assertEquals("denied", askForNotifications(PackageManager.PERMISSION_DENIED));
        assertEquals("granted", askForNotifications(PackageManager.PERMISSION_GRANTED));

        main = TestSupport.startMain(null);
        // Once granted, the call resolves at once and asks nothing, so no permission request is
        // recorded on this activity.
        assertEquals("granted", call("requestPermissions", new JSObject()).result.getString("notifications"));
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void getDeviceIdWaitsForRegistrationAndTimesOutAfterTenSeconds() throws Exception {
        TestSupport.Answer never = call("getDeviceId", new JSObject());
        // Nothing has registered, so the call waits: 9.5 s of main-looper time leaves it open, and
        // 0.5 s more reaches the 10 s limit and rejects it.
        TestSupport.idle(9_500);
        assertNull(never.result);
        assertNull(never.error);
        TestSupport.idle(500);
        assertEquals("EMAS registration timed out after 10 seconds", never.error);

        // Registration posts the device id to the main looper, so the next call waits until idle
        // runs that task and then resolves with the same id the push service holds.
        MainApplication.initEmasPush(app);
        TestSupport.Answer registered = call("getDeviceId", new JSObject());
        assertNull(registered.result);
        TestSupport.idle(500);
        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(), registered.result.getString("deviceId"));
    }

    @Test
    public void syncNotifyPreferencesStoresSwitchesAndSilencesThatKind() {
        call("syncNotifyPreferences", new JSObject());
        SharedPreferences prefs = app.getSharedPreferences("push_notify_prefs", 0);
        assertFalse(prefs.getBoolean("finance", true));
        assertTrue(prefs.getBoolean("push", false) && prefs.getBoolean("todo", false)
                && prefs.getBoolean("meeting", false) && prefs.getBoolean("schedule", false));

        // Turning meeting off silences MEETING_INVITE while SCHEDULE_INVITE still shows, leaving
        // exactly one notification.
        assertNotNull(call("syncNotifyPreferences", new JSObject().put("meeting", false)).result);
        PushMessageTest.push("{\"type\":\"MEETING_INVITE\",\"title\":\"会议\"}");
        PushMessageTest.push("{\"type\":\"SCHEDULE_INVITE\",\"title\":\"日程\"}");
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void openBatteryOptimizationSettingsOpensThisAppsRequestScreen() {
        assertNotNull(call("openBatteryOptimizationSettings", new JSObject()).result);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, opened.getAction());
        // The intent names this package through a package: URI rather than opening the general
        // settings list.
        assertEquals("package:com.fenretro.oamobile", opened.getDataString());
    }
}
