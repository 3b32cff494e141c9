// Stand-in for Capacitor's Android runtime (not buildable here): one call of a plugin method by the
// front end, carrying its options and handing the result or the error message back to the caller.
package com.getcapacitor;

public class PluginCall {

    /** The front end's side of a call: gets the result, or the error message when rejected. */
    public interface Response {
        void send(JSObject result, String error);
    }

    private final String callbackId;
    private final JSObject data;
    private final Response response;

    PluginCall(String callbackId, JSObject data, Response response) {
        this.callbackId = callbackId;
        this.data = data;
        this.response = response;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getString(String key) {
        return data.optString(key, null);
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        return data.has(key) ? data.optBoolean(key) : defaultValue;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject result) {
        response.send(result, null);
    }

    public void reject(String message) {
        response.send(null, message);
    }
}
