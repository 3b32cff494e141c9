// Stand-in for Alibaba's EMAS push SDK (not served here): a pass-through message.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {

    private final String content;

    public CPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
