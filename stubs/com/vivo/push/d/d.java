// Stand-in for vivo's push SDK (not served here): passes a turn-on answer to c's listener.
package com.vivo.push.d;

import com.vivo.push.restructure.request.IPushRequestCallback;

final class d implements IPushRequestCallback<Integer> {
    final c a;

    d(c runnable) {
        a = runnable;
    }

    @Override
    public void onResult(Integer state) {
        a.b_3.onStateChanged(state);
    }
}
