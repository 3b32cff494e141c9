// Stand-in for Alibaba's EMAS push SDK (not served here): the answer to a push registration.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
