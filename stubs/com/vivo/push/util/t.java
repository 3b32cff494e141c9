// Stand-in for vivo's push SDK (not served here): its log.
package com.vivo.push.util;

import android.util.Log;

public final class t {
    private t() {
    }

    public static void b(String message) {
        Log.i("VivoPush", message);
    }
}
