/*
 * Runnable that logs "delete all profileIds" and calls d.access$1600 with an empty profile ID, its
 * callback and the value 3.
 */
package com.vivo.push.e;

import com.vivo.push.restructure.request.IPushRequestCallback;
import com.vivo.push.util.t;

final class g implements Runnable {
    final d b;
    final IPushRequestCallback a;

    g(d owner, IPushRequestCallback callback) {
        b = owner;
        a = callback;
    }

    @Override
    public final void run() {
        t.b("delete all profileIds");
        d.access$1600(b, "", a, 3);
    }
}
