package com.fenretro.oamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The front end's side of the bridge, and resets of the static state that outlives a test. */
public final class TestSupport {
    private TestSupport() {
    }

    /** What a call hands back to the front end. */
    static final class Answer implements PluginCall.Response {
        JSObject result;
        String error;

        @Override
        public void send(JSObject result, String error) {
            this.result = result;
            this.error = error;
        }
    }

    static Answer call(MainActivity activity, String plugin, String method, JSObject options) {
        Answer answer = new Answer();
        activity.getBridge().callPluginMethod(plugin, method, options, answer);
        return answer;
    }

    static MainActivity startMain(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The channel exists and push has registered. */
    static void assertPushStarted() {
        idle(0);
        Context app = RuntimeEnvironment.getApplication();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("emas_default"));
        assertNotNull(PushServiceFactory.getCloudPushService().getDeviceId());
    }

    static void assertOpensMainAndFinishes(Activity activity) {
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Sets the app's manifest meta-data, as a user would in AndroidManifest.xml. */
    public static void setMetaData(String... namesAndValues) {
        Bundle metaData = new Bundle();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            metaData.putString(namesAndValues[i], namesAndValues[i + 1]);
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData = metaData;
    }

    /** Robolectric keeps one class loader for these tests, so static fields carry over. */
    static void resetStatics() throws ReflectiveOperationException {
        set(EmasPushPlugin.class, null, "instance");
        set(EmasPushPlugin.class, null, "pendingNotification");
        set(PushServiceFactory.getCloudPushService().getClass(), PushServiceFactory.getCloudPushService(), "deviceId");
    }

    private static void set(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        field(type, name).set(owner, null);
    }

    /** A private field of a stand-in, opened for a test. */
    static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
