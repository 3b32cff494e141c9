// Stand-in for vivo's push SDK (not served here): the client version a turn-on request carries.
package com.vivo.push.util;

public final class v {
    private static final int SDK_VERSION = 1;

    private v() {
    }

    public static int a() {
        return SDK_VERSION;
    }
}
