// Stand-in for vivo's push SDK (not served here): a request, its command and the callback for the answer.
package com.vivo.push.restructure.request;

import java.util.function.Supplier;

public class b<T> {
    final Supplier<T> a;
    final IPushRequestCallback<T> b;

    /** With no vivo server the answer comes at once, well inside the timeout. */
    public b(Supplier<T> command, IPushRequestCallback<T> callback, long timeoutMillis) {
        a = command;
        b = callback;
    }
}
