/*
 * Tests the FeishuLogin plugin's login call against LarkSSO through the bridge of one MainActivity
 * controller. A login stays pending until an SSO answer arrives by one of three routes: a new
 * intent, an activity result, or the activity's current intent read on resume. An answer carries
 * either a code, which resolves the call, or an error code, which rejects it.
 */
package com.fenretro.oamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.getcapacitor.JSObject;
import com.ss.android.larksso.CallBackData;
import com.ss.android.larksso.IGetDataCallback;
import com.ss.android.larksso.LarkSSO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeishuLoginPluginTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

    private TestSupport.Answer login(String appId) {
        return TestSupport.call(controller.get(), "FeishuLogin", "login", new JSObject().put("appId", appId));
    }

    private static Intent answer(String extra, String code) {
        // An SSO answer is an intent with a single extra, either the code or the error code.
        return new Intent().putExtra(extra, code);
    }

    @Test
    public void loginResolvesWithTheCodeFromTheSsoAnswer() throws Exception {
        TestSupport.Answer answer = login("cli_a1");
        assertNull(answer.result);
        controller.newIntent(answer(LarkSSO.EXTRA_CODE, "auth-code-1"));
        assertTrue(answer.result.getBoolean("success"));
        assertEquals("auth-code-1", answer.result.getString("code"));
    }

    @Test
    public void loginRejectsAnEmptyAppIdAnErrorAnswerAndTakesOtherRoutes() throws Exception {
        // An empty string and a missing appId are both rejected before any SSO step.
        assertEquals("appId 不能为空", login("").error);
        assertEquals("appId 不能为空", TestSupport.call(controller.get(), "FeishuLogin", "login", new JSObject()).error);

        TestSupport.Answer refused = login("cli_a1");
        // An intent with neither extra is not an answer: the login stays open, and a later error
        // answer still settles it.
        controller.newIntent(new Intent());
        assertNull(refused.error);
        controller.newIntent(answer(LarkSSO.EXTRA_ERROR_CODE, "-3"));
        // The error code is appended to the rejection message, here -3.
        assertEquals("授权失败: -3", refused.error);

        TestSupport.Answer byResult = login("cli_a1");
        shadowOf(controller.get()).callOnActivityResult(1, Activity.RESULT_OK, answer(LarkSSO.EXTRA_CODE, "by-result"));
        assertEquals("by-result", byResult.result.getString("code"));

        TestSupport.Answer onResume = login("cli_a1");
        // Setting the intent and cycling pause and resume makes the plugin read it on resume.
        controller.get().setIntent(answer(LarkSSO.EXTRA_CODE, "on-resume"));
        controller.pause().resume();
        assertEquals("on-resume", onResume.result.getString("code"));
    }

    @Test
    public void aLateAnswerToAnEarlierLoginSettlesThatLoginAlone() throws Exception {
        TestSupport.Answer first = login("cli_a1");
        // Captures the callback the SSO singleton holds for the first login, before the second
        // login runs.
        IGetDataCallback firstAttempt = (IGetDataCallback) TestSupport.field(LarkSSO.class, "callback").get(LarkSSO.inst());
        TestSupport.Answer second = login("cli_a1");
        CallBackData data = new CallBackData();
        data.code = "first-code";
        // Answering through that earlier callback must settle only the first login, leaving the
        // second pending.
        firstAttempt.onSuccess(data);
        assertEquals("first-code", first.result.getString("code"));
        assertNull(second.result);
    }
}
