// Stand-in for Capacitor's Android runtime (not buildable here): joins the front end to the native
// plugins. callPluginMethod and addListener are the front end's two entries.
package com.getcapacitor;

import android.app.Activity;
import android.content.Intent;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class Bridge {

    private final Activity activity;
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final Map<String, List<Consumer<JSObject>>> listeners = new HashMap<>();
    private final Map<String, PluginCall> savedCalls = new HashMap<>();
    private final Map<Integer, Runnable> permissionAnswers = new HashMap<>();
    private int nextId;

    Bridge(Activity activity, List<Class<? extends Plugin>> pluginClasses) {
        this.activity = activity;
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.bridge = this;
                plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
                plugin.load();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plugin " + pluginClass.getName(), e);
            }
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /** The front end calls a @PluginMethod of a plugin by their names; the response gets the result. */
    public void callPluginMethod(String pluginName, String methodName, JSObject options, PluginCall.Response response) {
        PluginCall call = new PluginCall(String.valueOf(++nextId), options, response);
        Plugin plugin = plugins.get(pluginName);
        Method method = null;
        try {
            method = plugin == null ? null : plugin.getClass().getMethod(methodName, PluginCall.class);
        } catch (NoSuchMethodException ignored) {
        }
        if (method == null || !method.isAnnotationPresent(PluginMethod.class)) {
            call.reject(pluginName + "." + methodName + " is not implemented");
            return;
        }
        try {
            // This invokes the method at once on the caller's thread; Capacitor instead posts each
            // plugin call to its own background thread.
            method.invoke(plugin, call);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The front end listens to a plugin's event. */
    public void addListener(String pluginName, String eventName, Consumer<JSObject> listener) {
        listeners.computeIfAbsent(pluginName + "." + eventName, k -> new ArrayList<>()).add(listener);
    }

    void notifyListeners(Plugin plugin, String eventName, JSObject data) {
        String name = plugin.getClass().getAnnotation(CapacitorPlugin.class).name();
        for (Consumer<JSObject> listener : listeners.getOrDefault(name + "." + eventName, new ArrayList<>())) {
            listener.accept(data);
        }
    }

    public void saveCall(PluginCall call) {
        savedCalls.put(call.getCallbackId(), call);
    }

    public PluginCall getSavedCall(String callbackId) {
        return savedCalls.get(callbackId);
    }

    public void releaseCall(PluginCall call) {
        savedCalls.remove(call.getCallbackId());
    }

    /** Asks the activity; the answer runs the plugin's named callback, or resolves the states without one. */
    void requestPermissions(Plugin plugin, String[] permissions, PluginCall call, String callbackName) {
        int requestCode = ++nextId & 0xffff;
        permissionAnswers.put(requestCode, () -> {
            if (callbackName == null) {
                plugin.resolvePermissionStates(call);
                return;
            }
            try {
                Method callback = plugin.getClass().getDeclaredMethod(callbackName, PluginCall.class);
                callback.setAccessible(true);
                callback.invoke(plugin, call);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // This asks through the activity with a numbered request code; Capacitor 3 and later asks
        // through an activity result launcher that each plugin registers.
        activity.requestPermissions(permissions, requestCode);
    }

    void onRequestPermissionsResult(int requestCode) {
        Runnable answer = permissionAnswers.remove(requestCode);
        if (answer != null) {
            answer.run();
        }
    }

    void onNewIntent(Intent intent) {
        for (Plugin plugin : plugins.values()) {
            plugin.handleOnNewIntent(intent);
        }
    }

    void onResume() {
        for (Plugin plugin : plugins.values()) {
            plugin.handleOnResume();
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Plugin plugin : plugins.values()) {
            plugin.handleOnActivityResult(requestCode, resultCode, data);
        }
    }
}
