/*
 * Runnable that logs "delete profileId" and passes the stored profile ID and callback to
 * d.access$1600 with the value 2, where adding uses 1.
 */
package com.vivo.push.e;

import com.vivo.push.restructure.request.IPushRequestCallback;
import com.vivo.push.util.t;

final class f implements Runnable {
    final d c;
    final String a;
    final IPushRequestCallback b;

    f(d owner, String profileId, IPushRequestCallback callback) {
        c = owner;
        a = profileId;
        b = callback;
    }

    @Override
    public final void run() {
        t.b("delete profileId");
        d.access$1600(c, a, b, 2);
    }
}
