// Stand-in for Feishu's SSO SDK (a sign-in service, not rebuilt): the answer of a sign-in.
package com.ss.android.larksso;

public class CallBackData {

    /** The authorization code, or the error code. */
    public String code;

    @Override
    public String toString() {
        return "CallBackData{code=" + code + "}";
    }
}
