// Stand-in for Alibaba's EMAS push SDK (not served here): the screen a popup push opens. Its intent
// carries the title, summary and extraMap extras of MessageReceiver.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        onSysNoticeOpened(intent.getStringExtra(MessageReceiver.EXTRA_TITLE),
                intent.getStringExtra(MessageReceiver.EXTRA_SUMMARY),
                MessageReceiver.toMap(intent.getStringExtra(MessageReceiver.EXTRA_EXTRA_MAP)));
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
