// Stand-in for vivo's push SDK (not served here): passes a delayed turn-on answer to e's listener.
package com.vivo.push.d;

import com.vivo.push.restructure.request.IPushRequestCallback;

final class f implements IPushRequestCallback<Integer> {
    final e a;

    f(e runnable) {
        a = runnable;
    }

    @Override
    public void onResult(Integer state) {
        a.b_3.onStateChanged(state);
    }
}
