/*
 * Drives WeChatNativeQRLogin and WeChatQRCodeActivity with the OAuth object from
 * DiffDevOAuthFactory. Its public fields expose the appId, scope and listener it was given, and
 * authAnswer lets the test choose whether auth starts. Each login step is checked through the
 * Intents the game activity starts, the QR screen's views and the JSON passed to the test
 * listener. setUp registers a new game activity with MSDKPlatform, and tearDown resets authAnswer
 * and releases the activity.
 */
package com.syrotro.gcloud.msdk.pelronix.wechat.qrcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.tmgp.plugin.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatNativeQRLoginTest {
    private final List<String> fails = new ArrayList<>();
    private final List<String> successes = new ArrayList<>();
    private final WeChatNativeQRCodeListener listener = new WeChatNativeQRCodeListener() {
        @Override public void notifyLoginFail(String json) { fails.add(json); }
        @Override public void notifyLoginSuccess(String json) { successes.add(json); }
    };
    /**
     * Its fields show what showQRCode passed to the OAuth object.
     */
    private final DiffDevOAuthFactory.StandIn oauth = (DiffDevOAuthFactory.StandIn) DiffDevOAuthFactory.getDiffDevOAuth();
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKPlatform.registerMSDKLifeCycle(game);
    }

    @After
    public void tearDown() {
        oauth.authAnswer = false;
        MSDKPlatform.releaseActivity();
    }

    /**
     * Takes the next Intent the game started and checks that it targets the QR screen with the
     * given action suffix and seq1.
     */
    private Intent nextStarted(String action) {
        Intent i = shadowOf(game).getNextStartedActivity();
        assertEquals(WeChatQRCodeActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("com.syrotro.msdk.weixin.qrcode." + action, i.getStringExtra("action"));
        assertEquals("seq1", i.getStringExtra("mSeqId"));
        return i;
    }

    private OAuthListener startAuthorised(String extraScope) {
        oauth.authAnswer = true;
        WeChatNativeQRLogin.getInstance("seq1").showQRCode(game, "n", "t", "s", extraScope, listener);
        assertTrue(fails.isEmpty());
        // The listener showQRCode handed to the OAuth object; the test calls it to deliver QR and
        // auth events.
        return oauth.listener;
    }

    /** J10: no WeChat -> code 3; authorised: QR shown, scanned, success JSON, the QR screen closes. */
    @Test
    public void qrLoginWithoutWeChatFailsAndDrivenAuthSucceeds() throws Exception {
        // authAnswer is still false here, so auth does not start, and the failure carries code 3
        // and thirdCode -1.
        WeChatNativeQRLogin.getInstance("seq1").showQRCode(game, "n", "t", "s", null, listener);
        JSONObject fail = new JSONObject(fails.remove(0));
        assertEquals(3, fail.getInt("code"));
        assertEquals(-1, fail.getInt("thirdCode"));
        assertEquals("seq1", fail.getString("seqId"));
        assertEquals("wx0000000000000000", oauth.appId);
        // Without an extra scope, the four base scopes are joined by commas.
        assertEquals("snsapi_login,snsapi_userinfo,snsapi_friend,snsapi_message", oauth.scope);

        OAuthListener auth = startAuthorised("snsapi_extra");
        // An extra scope is appended after the base ones.
        assertTrue(oauth.scope.endsWith("snsapi_message,snsapi_extra"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG gives the QR screen an image it can decode.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        auth.onAuthGotQrcode(null, png.toByteArray());
        Intent ready = nextStarted("QRCODE_READY");
        // The QR bytes are saved as qrcodeImg.png under the game's msdk directory, and that path
        // travels in the qrcode_img extra.
        File img = new File(game.getDir("msdk", 0), "qrcodeImg.png");
        assertEquals(img.getAbsolutePath(), ready.getStringExtra("qrcode_img"));
        assertTrue(img.length() > 0);

        ActivityController<WeChatQRCodeActivity> qr = Robolectric.buildActivity(WeChatQRCodeActivity.class, ready).setup();
        // The screen's layout root holds the image first and the tip text second.
        ViewGroup root = (ViewGroup) ((ViewGroup) qr.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((ImageView) root.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        TextView tip = (TextView) root.getChildAt(1);
        assertEquals(qr.get().getString(R.string.msdk_wechat_qrcode_ready), tip.getText().toString());

        auth.onQrcodeScanned();
        // Each auth event reaches the open QR screen as a new Intent to the same activity.
        qr.newIntent(nextStarted("QRCODE_SCANNED"));
        assertEquals(qr.get().getString(R.string.msdk_wechat_qrcode_scanned), tip.getText().toString());

        auth.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "code123");
        qr.newIntent(nextStarted("HIDE_AUTH"));
        // On HIDE_AUTH the screen finishes; the success JSON carries channel WeChat, channelID 1
        // and the auth code inside pluginData.
        assertTrue(qr.get().isFinishing());
        JSONObject ok = new JSONObject(successes.get(0));
        assertEquals("WeChat", ok.getString("channel"));
        assertEquals(1, ok.getInt("channelID"));
        assertEquals("code123", new JSONObject(ok.getString("pluginData")).getString("code"));
        assertTrue(fails.isEmpty());
    }

    @Test
    public void cancelAndAuthErrorsGiveFailCodes() throws Exception {
        OAuthListener auth = startAuthorised(null);
        auth.onAuthFinish(OAuthErrCode.WechatAuth_Err_Cancel, null);
        auth.onAuthFinish(OAuthErrCode.WechatAuth_Err_Timeout, null);
        // No image: general failure.
        auth.onAuthGotQrcode(null, null);
        // Cancel maps to code 2; timeout and a missing image both map to code 3.
        assertEquals(2, new JSONObject(fails.get(0)).getInt("code"));
        assertEquals(3, new JSONObject(fails.get(1)).getInt("code"));
        assertEquals(3, new JSONObject(fails.get(2)).getInt("code"));
        assertTrue(successes.isEmpty());

        // Closing the QR screen cancels: code 2, then the listener is dropped.
        fails.clear();
        startAuthorised(null);
        Intent ready = new Intent(game, WeChatQRCodeActivity.class)
                .putExtra("action", "com.syrotro.msdk.weixin.qrcode.QRCODE_READY").putExtra("mSeqId", "seq1");
        WeChatQRCodeActivity qr = Robolectric.buildActivity(WeChatQRCodeActivity.class, ready).setup().get();
        qr.onBackPressed();
        assertTrue(qr.isFinishing());
        assertEquals(2, new JSONObject(fails.get(0)).getInt("code"));
        assertNull(oauth.listener);
        // A later cancel does not report again, so the fail count stays at one.
        WeChatNativeQRLogin.getInstance("seq1").cancel(true);
        assertEquals(1, fails.size());
    }
}
