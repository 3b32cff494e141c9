// Stand-in for Feishu's SSO SDK (a sign-in service, not rebuilt). startSSOVerify only keeps the
// callback; the answer comes back as an intent whose extra EXTRA_CODE holds the authorization code,
// or EXTRA_ERROR_CODE the error code, and parseIntent hands it to that callback once.
package com.ss.android.larksso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class LarkSSO {

    public static final String EXTRA_CODE = "larksso_code";
    public static final String EXTRA_ERROR_CODE = "larksso_error_code";

    private static final LarkSSO INSTANCE = new LarkSSO();
    private IGetDataCallback callback;

    public static LarkSSO inst() {
        return INSTANCE;
    }

    public void startSSOVerify(Builder builder, IGetDataCallback callback) {
        this.callback = callback;
    }

    /** An intent with no answer, or with no sign-in waiting, is ignored. */
    public void parseIntent(Activity activity, Intent intent) {
        if (callback == null || intent == null) {
            return;
        }
        boolean success = intent.hasExtra(EXTRA_CODE);
        if (!success && !intent.hasExtra(EXTRA_ERROR_CODE)) {
            return;
        }
        IGetDataCallback waiting = callback;
        callback = null;
        CallBackData data = new CallBackData();
        data.code = intent.getStringExtra(success ? EXTRA_CODE : EXTRA_ERROR_CODE);
        if (success) {
            waiting.onSuccess(data);
        } else {
            waiting.onError(data);
        }
    }

    /** Sign-in settings; the stand-in signs in nowhere, so it keeps none of them. */
    public static class Builder {
        public Builder setContext(Context context) {
            return this;
        }

        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setServer(String server) {
            return this;
        }

        public Builder setChallengeMode(boolean challengeMode) {
            return this;
        }
    }
}
