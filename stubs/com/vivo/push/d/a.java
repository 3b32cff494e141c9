// Stand-in for vivo's push SDK (not served here): the turn-on command. With no vivo server it logs
// the request and answers 0, push on.
package com.vivo.push.d;

import com.vivo.push.util.t;

import java.util.function.Supplier;

final class a implements Supplier<Integer> {
    final g a;

    a(g arguments) {
        a = arguments;
    }

    @Override
    public Integer get() {
        t.b("turn on push: delay=" + a.a + " version=" + a.b + " notifications=" + a.c);
        return 0;
    }
}
