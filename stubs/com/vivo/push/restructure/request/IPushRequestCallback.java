// Stand-in for vivo's push SDK (not served here): gets the answer to a request.
package com.vivo.push.restructure.request;

public interface IPushRequestCallback<T> {
    void onResult(T result);
}
