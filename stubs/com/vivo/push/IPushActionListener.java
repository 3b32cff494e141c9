// Stand-in for vivo's push SDK (not served here): hears the state a push action ends in (0: done).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
