/*
 * Drives the first-run consent screen under Robolectric. Each test clears static state, launches
 * PrivacyConsentActivity, reads the dialog it shows through ShadowAlertDialog, presses its buttons
 * and checks what was stored and started. Accepting must write the flag into both app_prefs and
 * CAPStorage, enable the push service component, start push and open MainActivity. Refusing twice
 * must leave both stores empty. A launch with consent already stored skips the dialog.
 */
package com.fenretro.oamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The push channel service; the tests expect it disabled in a process started without consent
     * and enabled once consent is accepted.
     */
    private final ComponentName pushComponent = new ComponentName("com.fenretro.oamobile", "com.taobao.accs.ChannelService");

    @Before
    public void reset() throws ReflectiveOperationException {
        // Static push state survives between tests in the shared class loader, so it is cleared
        // before each one.
        TestSupport.resetStatics();
    }

    private PrivacyConsentActivity launch() {
        return Robolectric.buildActivity(PrivacyConsentActivity.class).setup().get();
    }

    private static AlertDialog dialog(String title) {
        // Fails the test unless the latest dialog has the expected title, so each step proves
        // which dialog it is on.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling for zero ms runs the main-looper work the click posted, such as the next dialog
        // or an activity start, before the test looks.
        TestSupport.idle(0);
    }

    private static TextView consentText() {
        // The consent dialog's custom view is a ScrollView whose first child is the TextView
        // holding the policy text.
        return (TextView) ((ScrollView) shadowOf(dialog("用户隐私政策")).getView()).getChildAt(0);
    }

    /** The README's start command runs this test: it prints what the first screen says. */
    @Test
    public void firstLaunchAskedConsentAcceptStartsPushAndMain() {
        PrivacyConsentActivity activity = launch();
        TextView text = consentText();
        System.out.println("[用户隐私政策]\n" + text.getText() + "\n[拒绝] [同意]");
        assertTrue(text.getText().toString().contains("欢迎使用" + app.getString(R.string.app_name)));

        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(app.getSharedPreferences("app_prefs", 0).getBoolean("privacyAccepted", false));
        // The Capacitor storage copy is the string "1", checked apart from the boolean in
        // app_prefs.
        assertEquals("1", app.getSharedPreferences("CAPStorage", 0).getString("privacyAccepted", null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(pushComponent));
        TestSupport.assertPushStarted();
        TestSupport.assertOpensMainAndFinishes(activity);
    }

    @Test
    public void refusalConfirmsThenExitsStoringNothingOrGoesBack() {
        PrivacyConsentActivity activity = launch();
        // Refusal takes two rounds: a negative on the consent dialog opens a prompt whose negative
        // returns to the consent dialog, and a second refusal opens a prompt naming the app, whose
        // positive exits.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        press(dialog("提示"), DialogInterface.BUTTON_NEGATIVE);
        press(dialog("用户隐私政策"), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog confirm = dialog("提示");
        assertTrue(shadowOf(confirm).getMessage().toString().contains(app.getString(R.string.app_name)));
        press(confirm, DialogInterface.BUTTON_POSITIVE);

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(MainApplication.isPrivacyAccepted(app));
        // Refusal writes nothing, so the CAPStorage file is still empty.
        assertTrue(app.getSharedPreferences("CAPStorage", 0).getAll().isEmpty());
    }

    @Test
    public void laterLaunchGoesStraightToMainAndAppStartsPushOnlyWithConsent() {
        // This process started without consent: the push components are off.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(pushComponent));

        // Stores consent and reruns Application.onCreate as a fresh process start with consent
        // would, which must start push.
        MainApplication.markPrivacyAccepted(app);
        app.onCreate();
        TestSupport.assertPushStarted();

        PrivacyConsentActivity activity = launch();
        // With consent stored no dialog is built, so the latest dialog stays null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        TestSupport.assertOpensMainAndFinishes(activity);
    }

    @Test
    public void privacyLinkOpensTheUrl() {
        PrivacyConsentActivity activity = launch();
        TextView text = consentText();
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        String url = app.getString(R.string.privacy_policy_url);
        // The first clickable span must cover exactly the URL text, so the link shown is the
        // address itself.
        assertEquals(url, spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());

        links[0].onClick(text);
        // Clicking the span must start an ACTION_VIEW intent whose data is that URL.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
    }
}
