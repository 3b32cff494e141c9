// Stand-in for Feishu's SSO SDK (a sign-in service, not rebuilt): receives the sign-in answer.
package com.ss.android.larksso;

public interface IGetDataCallback {
    void onSuccess(CallBackData data);

    void onError(CallBackData data);
}
