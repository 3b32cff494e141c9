// Stand-in for Capacitor's Android runtime (not buildable here): the host activity. It has no web
// view; the front end reaches the plugins through getBridge().
package com.getcapacitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Capacitor's BridgeActivity extends AppCompatActivity; this one extends the plain Activity.
 */
public class BridgeActivity extends Activity {

    private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
    private Bridge bridge;

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        pluginClasses.add(pluginClass);
    }

    public Bridge getBridge() {
        return bridge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bridge = new Bridge(this, pluginClasses);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bridge.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bridge.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        bridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        bridge.onRequestPermissionsResult(requestCode);
    }
}
