package com.fenretro.oamobile;

import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * Capacitor host screen. A launch or new intent from a tapped push notification is handed to
 * {@link PushNotificationHelper#handleLaunchIntent(Intent)}.
 */
public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plugins are registered before super.onCreate, which creates the bridge that loads them.
        registerPlugin(EmasPushPlugin.class);
        registerPlugin(FeishuLoginPlugin.class);
        super.onCreate(savedInstanceState);
        PushNotificationHelper.handleLaunchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushNotificationHelper.handleLaunchIntent(intent);
    }
}
