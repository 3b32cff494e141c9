/*
 * Runnable that logs "add profileId" and then passes the stored profile ID and callback to
 * d.access$1600 with the value 1. f and g in this package use 2 and 3.
 */
package com.vivo.push.e;

import com.vivo.push.restructure.request.IPushRequestCallback;
import com.vivo.push.util.t;

final class e implements Runnable {
    final d c;
    final String a;
    final IPushRequestCallback b;

    e(d owner, String profileId, IPushRequestCallback callback) {
        c = owner;
        a = profileId;
        b = callback;
    }

    @Override
    public final void run() {
        t.b("add profileId");
        d.access$1600(c, a, b, 1);
    }
}
