/*
 * These tests check that WXPayEntryActivity finishes only on a pay response (command type 5). The
 * activity logs and forwards that response to ShareHelper. A launch without response extras, or a
 * response of another type, leaves the activity open. answer builds the response intents with a
 * fixed error string, so the activity's errStr log line can be matched exactly.
 */
package com.tencent.tmgp.sdk.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.share.ShareHelper;

import org.joor.Reflect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** J14: WeChat's answers are handed to the WeChat API, and a pay answer closes the activity. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private static Intent answer(int type, int errCode) {
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra("_wxapi_command_type", type).putExtra("_wxapi_baseresp_errcode", errCode)
                .putExtra("_wxapi_baseresp_errstr", "declined");
    }

    @Test
    public void payAnswerGoesToShareHelperAndFinishes() {
        // Nulling the static instance by reflection ensures that no pay listener left by an
        // earlier test is waiting in ShareHelper.
        Reflect.onClass(ShareHelper.class).set("instance", null);
        ActivityController<WXPayEntryActivity> c = Robolectric.buildActivity(WXPayEntryActivity.class, answer(5, -1)).setup();
        assertTrue(c.get().isFinishing());
        assertTrue(ShadowLog.getLogsForTag("NSDK.WXPayEntry").stream().anyMatch(l -> l.msg.equals("errStr=declined")));
        // No pay was started here, so ShareHelper has no listener to answer.
        assertTrue(ShadowLog.getLogsForTag("NSDK.ShareHelper").stream()
                .anyMatch(l -> l.msg.equals("onPayResult no pay waiting")));
    }

    @Test
    public void otherIntentsLeaveItOpenUntilAPayAnswerArrives() {
        // This intent carries no response extras, so the activity has nothing to finish on.
        ActivityController<WXPayEntryActivity> c = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)).setup();
        assertFalse(c.get().isFinishing());
        // Type 2 is not a pay response, so the activity must still be open afterward.
        c.newIntent(answer(2, 0));
        assertFalse(c.get().isFinishing());
        c.newIntent(answer(5, 0));
        assertTrue(c.get().isFinishing());
        // getIntent returns the type 5 answer only if the activity stores each new intent when
        // onNewIntent is called.
        assertEquals(5, c.get().getIntent().getIntExtra("_wxapi_command_type", 0));
    }
}
