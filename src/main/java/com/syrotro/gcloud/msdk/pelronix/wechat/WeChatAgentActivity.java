package com.syrotro.gcloud.msdk.pelronix.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.share.ShareHelper;

/**
 * The activity WeChat starts with its answers (WXEntryActivity): hands the intent to the WeChat
 * API's handler and finishes.
 */
public class WeChatAgentActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MSDK.WeChatAgent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        Log.i(TAG, "wechat intent : " + intent);
        try {
            ShareHelper.getInstance(this).getWxApi().handleIntent(intent, this);
        } catch (Exception e) {
            Log.e(TAG, "handleIntent " + e);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG, "onReq type:" + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "onResp type:" + resp.getType() + " errCode:" + resp.errCode);
    }
}
