// Stand-in for Capacitor's Android runtime (not buildable here): the base class of a native plugin.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Plugin {

    protected Bridge bridge;

    public void load() {
    }

    public Context getContext() {
        return bridge.getActivity();
    }

    public Activity getActivity() {
        return bridge.getActivity();
    }

    protected void notifyListeners(String eventName, JSObject data) {
        bridge.notifyListeners(this, eventName, data);
    }

    /** Granted when Android grants every permission the alias names. */
    public PermissionState getPermissionState(String alias) {
        for (String permission : permissionStrings(alias)) {
            if (getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Any permission not granted gives DENIED here, even one never asked for;
                // Capacitor reports a permission not yet answered as PROMPT or
                // PROMPT_WITH_RATIONALE rather than DENIED.
                return PermissionState.DENIED;
            }
        }
        return PermissionState.GRANTED;
    }

    /** Asks the activity for the alias's permissions; the answer runs the named @PermissionCallback method. */
    protected void requestPermissionForAlias(String alias, PluginCall call, String callbackName) {
        bridge.requestPermissions(this, permissionStrings(alias), call, callbackName);
    }

    /** Asks for every alias not yet granted, then resolves each alias with its state. */
    @PluginMethod
    public void requestPermissions(PluginCall call) {
        List<String> missing = new ArrayList<>();
        for (Permission permission : permissions()) {
            if (getPermissionState(permission.alias()) != PermissionState.GRANTED) {
                missing.addAll(Arrays.asList(permission.strings()));
            }
        }
        if (missing.isEmpty()) {
            resolvePermissionStates(call);
        } else {
            bridge.requestPermissions(this, missing.toArray(new String[0]), call, null);
        }
    }

    void resolvePermissionStates(PluginCall call) {
        JSObject states = new JSObject();
        for (Permission permission : permissions()) {
            states.put(permission.alias(), getPermissionState(permission.alias()).toString());
        }
        call.resolve(states);
    }

    protected void handleOnNewIntent(Intent intent) {
    }

    protected void handleOnResume() {
    }

    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private Permission[] permissions() {
        return getClass().getAnnotation(CapacitorPlugin.class).permissions();
    }

    private String[] permissionStrings(String alias) {
        for (Permission permission : permissions()) {
            if (permission.alias().equals(alias)) {
                return permission.strings();
            }
        }
        throw new IllegalArgumentException("Unknown permission alias: " + alias);
    }
}
