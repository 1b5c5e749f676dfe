/*
 * This test launches WXEntryActivity with the extras of a WeChat response (command type 2, error
 * code -2). It checks that the activity is finishing after setup.
 */
package com.tencent.tmgp.sdk.weixin;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J14: WXEntryActivity hands WeChat's answer to the WeChat API's handler and finishes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void answerIsHandedToTheWeChatApiAndTheActivityFinishes() {
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", -2);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(activity.isFinishing());
        // ShadowLog keeps every Log call made in the test, so a match shows that the response's
        // type and code reached onResp.
        assertTrue(ShadowLog.getLogsForTag("MSDK.WeChatAgent").stream()
                .anyMatch(l -> l.msg.equals("onResp type:2 errCode:-2")));
    }
}
