// Stand-in for vivo's push SDK (not served here; its server can't be had): the one dispatcher. It
// answers each request itself, running its command and handing the answer to the callback on the
// main looper, as a server's answer comes back later.
package com.vivo.push.restructure.request;

import android.os.Handler;
import android.os.Looper;

public final class d {
    private static final d INSTANCE = new d();

    private d() {
    }

    public static d a() {
        return INSTANCE;
    }

    public <T> void a(b<T> request) {
        new Handler(Looper.getMainLooper()).post(() -> request.b.onResult(request.a.get()));
    }
}
