package com.syrotro.gcloud.msdk.pelronix.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Entry activity WeChat answers to (the app's WXEntryActivity extends it). No WeChat SDK is here to
 * handle the answer, so the intent is logged and the activity finishes at once.
 */
public class WeChatAgentActivity extends Activity {
    private static final String TAG = "WeChatAgentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Log.i(TAG, "wechat intent : " + intent);
        finish();
    }
}
