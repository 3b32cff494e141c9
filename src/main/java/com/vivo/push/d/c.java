/*
 * Runnable that reads a status through b.access$1600 for the stored context. A non-zero status is
 * reported to the listener and ends the run. On zero it reads a flag through b.access$1700, wraps
 * g and a with the callback d bound to this runnable and 3000L, and submits the request.
 */
package com.vivo.push.d;

import android.content.Context;

import com.vivo.push.IPushActionListener;
import com.vivo.push.util.v;

final class c implements Runnable {
    final b c;
    final Context a;
    final IPushActionListener b_3;

    c(b owner, Context context, IPushActionListener listener) {
        c = owner;
        a = context;
        b_3 = listener;
    }

    @Override
    public final void run() {
        int status = b.access$1600(a);
        if (status != 0) {
            b_3.onStateChanged(status);
            return;
        }
        boolean flag = b.access$1700(a);
        a command = new a(new g(v.a(), flag));
        d callback = new d(this);
        com.vivo.push.restructure.request.b request = new com.vivo.push.restructure.request.b<>(command, callback, 3000L);
        com.vivo.push.restructure.request.d.a().a(request);
    }
}
