// Stand-in for vivo's push SDK (not served here): the arguments of a turn-on request.
package com.vivo.push.d;

final class g {
    final long a;
    final int b;
    final boolean c;

    g(long delayMillis, int clientVersion, boolean notificationsEnabled) {
        a = delayMillis;
        b = clientVersion;
        c = notificationsEnabled;
    }

    g(int clientVersion, boolean notificationsEnabled) {
        this(0L, clientVersion, notificationsEnabled);
    }
}
