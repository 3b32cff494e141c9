/*
 * Same check-then-submit sequence as c in this package, but g also receives the delayMillis value
 * given to the constructor, and the callback is f bound to this runnable. A non-zero status from
 * b.access$1600 goes to the listener, and nothing is submitted.
 */
package com.vivo.push.d;

import android.content.Context;

import com.vivo.push.IPushActionListener;
import com.vivo.push.util.v;

final class e implements Runnable {
    final b d_3;
    final Context a;
    final IPushActionListener b_3;
    final long c;

    e(b owner, Context context, IPushActionListener listener, long delayMillis) {
        d_3 = owner;
        a = context;
        b_3 = listener;
        c = delayMillis;
    }

    @Override
    public final void run() {
        int status = b.access$1600(a);
        if (status != 0) {
            b_3.onStateChanged(status);
            return;
        }
        boolean flag = b.access$1700(a);
        a command = new a(new g(c, v.a(), flag));
        f callback = new f(this);
        com.vivo.push.restructure.request.b request = new com.vivo.push.restructure.request.b<>(command, callback, 3000L);
        com.vivo.push.restructure.request.d.a().a(request);
    }
}
