// Stand-in for vivo's push SDK (not served here): the turn-on client. It runs c now, or e with the
// delay the request carries.
package com.vivo.push.d;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.vivo.push.IPushActionListener;

public final class b {

    /** The state for an app without its vivo app id and api key meta-data. */
    public static final int NO_APP_KEYS = 101;

    public void a(Context context, IPushActionListener listener) {
        new c(this, context, listener).run();
    }

    public void a(Context context, IPushActionListener listener, long delayMillis) {
        new e(this, context, listener, delayMillis).run();
    }

    static int access$1600(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get("com.vivo.push.app_id") != null
                    && metaData.get("com.vivo.push.api_key") != null) {
                return 0;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return NO_APP_KEYS;
    }

    static boolean access$1700(Context context) {
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }
}
