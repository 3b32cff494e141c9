// Stand-in for EMAS's vivo channel: hands on to the vivo SDK's turn-on-push and logs its answer.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public final class VivoRegister {
    private VivoRegister() {
    }

    public static void register(Context context) {
        new com.vivo.push.d.b().a(context, state -> Log.i("VivoRegister", "vivo turn on push, state=" + state));
    }
}
