/*
 * Runs calls on vivo push classes and checks the values they pass to their callbacks, before and
 * after the vivo keys are set in the app's meta-data, and what ends up stored in the vivo_push
 * prefs.
 */
package com.vivo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenretro.oamobile.TestSupport;
import com.vivo.push.d.b;
import com.vivo.push.e.d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VivoPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Integer> turnOnNowAndDelayed() {
        // Makes the same call twice, the second with an extra 60_000L argument, then idles the
        // main looper so posted answers arrive; the list keeps the values in order.
        List<Integer> states = new ArrayList<>();
        new b().a(app, states::add);
        new b().a(app, states::add, 60_000L);
        shadowOf(Looper.getMainLooper()).idle();
        return states;
    }

    @Test
    public void turnOnPushNeedsTheAppKeysThenGetsTheDispatchersAnswer() {
        assertEquals(Arrays.asList(b.NO_APP_KEYS, b.NO_APP_KEYS), turnOnNowAndDelayed());

        TestSupport.setMetaData("com.vivo.push.app_id", "105", "com.vivo.push.api_key", "key");
        // With the vivo app id and api key in the meta-data, both calls are expected to answer 0
        // instead of NO_APP_KEYS.
        assertEquals(Arrays.asList(0, 0), turnOnNowAndDelayed());
    }

    @Test
    public void profileIdsAreAddedDeletedAndCleared() {
        d client = new d(app);
        List<ArrayList<String>> answers = new ArrayList<>();
        client.a("p1", answers::add);
        client.a("p2", answers::add);
        client.b("p1", answers::add);
        client.a(answers::add);
        // Each callback gets the full list after its change: adding p1 then p2, deleting p1, then
        // clearing; the cleared set is also stored empty under profileIds.
        assertEquals(Arrays.asList(Arrays.asList("p1"), Arrays.asList("p1", "p2"), Arrays.asList("p2"), Arrays.asList()), answers);
        assertTrue(app.getSharedPreferences("vivo_push", 0).getStringSet("profileIds", null).isEmpty());
    }
}
