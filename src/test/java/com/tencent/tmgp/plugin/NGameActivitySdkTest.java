/*
 * Exercises SDK initialisation, account calls, payment and sharing on NGameActivity, as Unity
 * calls them. Results are read from log tags, toasts, started intents, the requests recorded by
 * the SDK factories, and the captured UnitySendMessage text. Before each test, startGame resets
 * the SdkManager and ShareHelper singletons, starts a game, writes a 40x30 PNG for image shares
 * and sets the pay and share Unity targets. After each test, the factories' static install and
 * answer settings are put back. Robolectric only records screens such as WXPayEntryActivity and
 * WBShareActivity when they are started, so startedActivity builds the last one started so that it
 * can deliver its answer.
 */
package com.tencent.tmgp.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tmgp.sdk.channels.msdk.MsdkPlugin;
import com.tencent.tmgp.sdk.weibo.WBShareActivity;
import com.tencent.tmgp.sdk.weixin.WXPayEntryActivity;
import com.xingin.xhssharesdk.core.XhsShareSdk;

import app.permission.model.SdkManager;
import app.share.ShareHelper;

import org.joor.Reflect;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** J11-J13: SDK init, account calls, pay and share as Unity calls them on the game activity. */
@RunWith(RobolectricTestRunner.class)
public class NGameActivitySdkTest extends ShellTestBase {
    /**
     * Receipt JSON with its quotes escaped, so it can sit as a string value inside ORDER.
     * prepay_id, nonce_str, time_stamp and sign fill the WeChat pay request, and pay type 40 uses
     * token_id as the prepay ID.
     */
    private static final String RECEIPT = "{\\\"prepay_id\\\":\\\"wx1\\\",\\\"nonce_str\\\":\\\"n\\\","
            + "\\\"time_stamp\\\":\\\"17\\\",\\\"sign\\\":\\\"s\\\",\\\"token_id\\\":\\\"t9\\\"}";
    /**
     * The order as Unity passes it: the receipt nested as a string under receiptDetail, plus an
     * item ID.
     */
    private static final String ORDER = "{\"receiptDetail\":\"" + RECEIPT + "\",\"itemID\":\"i1\"}";
    private NGameActivity a;
    private String img;

    @Before
    public void startGame() throws Exception {
        // The SDK singletons outlive one test's application: start each test from a fresh channel.
        Reflect.on(SdkManager.getInstance()).set("initialized", false).set("userInfo", null);
        // Clearing ShareHelper's static instance means the next start builds a new one.
        Reflect.onClass(ShareHelper.class).set("instance", null);
        a = start();
        File f = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        img = f.getPath();
        a.setPayCallback("PayObj", "OnPay");
        a.setShareCallback("ShareObj", "OnShare");
    }

    @After
    public void resetStandIns() {
        // These static settings outlive a test, so each factory is set back to not installed and
        // to its default answer.
        WXAPIFactory.setAppInstalled(false);
        WXAPIFactory.setPayAnswer(-2);
        WBAPIFactory.setAppInstalled(false);
        WBAPIFactory.setShareAnswer(1);
        XhsShareSdk.setAppInstalled(false);
        XhsShareSdk.setShareError(null);
        Reflect.on(SdkManager.getInstance()).set("initialized", false);
    }

    private List<String> logs(String tag) {
        // The messages logged under one tag, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private String toast() {
        // Toasts are shown through the main looper, so it has to run first.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private <T extends android.app.Activity> ActivityController<T> startedActivity(Class<T> cls) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        // The recorded intent is copied, aimed at the given class and taken through setup(), so
        // the screen actually runs.
        return Robolectric.buildActivity(cls, new Intent(next).setClass(app, cls)).setup();
    }

    @Test
    public void initSdkRegistersSharingAndChannelOnceAndAccountCallsReachTheChannel() {
        // Before initSdk, pay and share only log that the SDK is not initialised.
        a.pay(6, "p", "o", ORDER);
        a.share(1, "T|B", img, "");
        assertTrue(logs("NSDK").containsAll(List.of("pay not inited", "share not inited")));

        a.initSdk();
        // The second initSdk registers nothing more, so each SDK logs registerApp exactly once.
        a.initSdk();
        assertEquals(List.of("registerApp YOUR_WX_APPID"), logs("WXAPI"));
        assertEquals(List.of("registerApp appKey:YOUR_WEIBO_APPKEY redirectUrl:YOUR_WEIBO_REDIRECT_URL scope:YOUR_WEIBO_SCOPE"),
                logs("WBAPI"));
        assertEquals(List.of("registerApp YOUR_XHS_APPKEY authority:com.tencent.tmgp.plugin.GameFileprovider"),
                logs("XhsShareSdk"));
        assertTrue(logs("NSDK").contains("init is inited"));

        // The channel log starts with init from initSdk and then has one entry per account call.
        // checkUpdate is logged under NSDK, not by the channel.
        a.login();
        a.logout();
        a.switchAccount();
        a.checkUpdate();
        a.doRealName();
        a.quit();
        a.openUserCenter();
        a.setSettingVisible(true);
        assertEquals(List.of("init", "login", "logout", "switchAccount", "doRealName", "quit", "openUserCenter",
                "setSettingVisible"), logs("NSDK.MsdkPlugin"));
        assertTrue(logs("NSDK").contains("checkUpdate"));

        a.setUserInfo("{\"type\":\"createRole\",\"id\":\"r1\",\"name\":\"Ann\"}");
        // A later user-info JSON overwrites the fields it carries, here type and level, and keeps
        // id and name from the first call.
        a.setUserInfo("{\"type\":\"levelUp\",\"level\":7}");
        a.setSdkUserInfo("{\"id\":\"u1\",\"token\":\"t\"}");
        MsdkPlugin channel = Reflect.on(SdkManager.getInstance()).get("channel");
        // field() wraps the kept object itself, so each get below reads one of its fields.
        Reflect kept = Reflect.on(channel).field("mGameUserInfo");
        assertEquals("levelUp", kept.get("type"));
        assertEquals("r1", kept.get("id"));
        assertEquals("Ann", kept.get("name"));
        assertEquals(7, (int) kept.get("level"));
    }

    @Test
    public void payChecksAndWeChatNotInstalled() {
        a.initSdk();
        // A receipt that is not JSON, an empty receipt under type 5, and pay type 4 each stop at
        // the parameter-error toast.
        a.pay(6, "p", "o", "{\"receiptDetail\":\"not json\"}");
        assertEquals("参数错误", toast());
        a.pay(5, "p", "o", "{\"receiptDetail\":\"{}\"}");
        assertEquals("参数错误", toast());
        a.pay(4, "p", "o", ORDER);
        assertEquals("参数错误", toast());
        // With a valid order, types 6 and 40 both need WeChat, so both show the not-installed
        // toast when it is absent.
        a.pay(6, "p", "o", ORDER);
        assertEquals("未安装微信或者微信版本过低", toast());
        a.pay(40, "p", "o", ORDER);
        assertEquals("未安装微信或者微信版本过低", toast());
        // None of these paths answers Unity or opens a screen.
        assertFalse(unity().contains("PayObj"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void weChatPayAnswerReachesThePayTarget() {
        a.initSdk();
        WXAPIFactory.setAppInstalled(true);
        WXAPIFactory.setPayAnswer(0);
        a.pay(6, "prod", "ord", ORDER);
        // The request joins the app's WeChat IDs with the receipt's prepay_id, nonce_str,
        // time_stamp and sign, in that order.
        PayReq req = (PayReq) WXAPIFactory.getLastReq();
        assertEquals("YOUR_WX_APPID|YOUR_WX_PID|wx1|n|17|s",
                String.join("|", req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.sign));
        // The entry screen passes the answer on and finishes. idle() then lets the result reach
        // Unity as JSON that carries the order ID.
        assertTrue(startedActivity(WXPayEntryActivity.class).get().isFinishing());
        idle();
        assertTrue(unity().contains("UnitySendMessage PayObj OnPay {"));
        assertTrue(unity().contains("\"errCode\":\"130\""));
        assertTrue(unity().contains("\"orderID\":\"ord\""));

        // ZhongXin pays through WeChat with the receipt's token_id; the default answer is a cancel.
        WXAPIFactory.setPayAnswer(-2);
        a.pay(40, "prod", "ord2", ORDER);
        assertEquals("t9", ((PayReq) WXAPIFactory.getLastReq()).prepayId);
        startedActivity(WXPayEntryActivity.class);
        // A cancel shows a toast and sends nothing to Unity.
        assertEquals("取消支付", toast());
        assertFalse(unity().contains("ord2"));
    }

    @Test
    public void shareNotInstalledAndMissingFiles() {
        a.initSdk();
        // Type 1 checks for WeChat, type 3 for Weibo and type 4 for Xiaohongshu, whose call takes
        // one more argument. None of them is installed yet.
        a.share(1, "T|B", img, "");
        assertEquals("未安装微信或者微信版本过低", toast());
        a.share(3, "T|B", img, "");
        assertEquals("未安装微博或者微博版本过低", toast());
        a.share(4, "T|B", img, "", "");
        assertEquals("未安装小红书或者小红书版本过低", toast());
        WXAPIFactory.setAppInstalled(true);
        // With WeChat installed, a missing image file stops the type 2 share before anything is
        // sent.
        a.share(2, "T|B", "/no/such.png", "");
        assertEquals("图片不存在", toast());
        XhsShareSdk.setAppInstalled(true);
        a.share(4, "T|B", img, "/no/such.mp4", "");
        assertEquals("未知错误", toast()); // code 12 has no text of its own
        assertFalse(unity().contains("ShareObj"));
    }

    @Test
    public void weChatAndXiaohongshuSharesReportTheirOutcome() {
        a.initSdk();
        WXAPIFactory.setAppInstalled(true);
        // Type 2 goes to the timeline scene, and the text is split at | into title and
        // description.
        a.share(2, "T|B", img, "x");
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("T/B", req.message.title + "/" + req.message.description);
        assertEquals("分享成功", toast());
        assertTrue(unity().contains("UnitySendMessage ShareObj OnShare {"));
        assertTrue(unity().contains("\"mode\":\"2\""));

        XhsShareSdk.setAppInstalled(true);
        XhsShareSdk.setShareError(-20400003);
        // The set error is shown as a cancel toast, and nothing is reported to Unity.
        a.share(4, "T|B", img, "", "");
        assertEquals("用户取消发布", toast());
        // Without a video path, the note carries only the image.
        assertEquals("title:T content:B video:false image:true", XhsShareSdk.getLastNote().toString());
        assertFalse(unity().contains("\"mode\":\"4\""));
        XhsShareSdk.setShareError(null);
        // Passing a video path makes a video note with no image. The success report reaches Unity
        // only after idle().
        a.share(4, "T|B", img, img, "");
        idle();
        assertTrue(XhsShareSdk.getLastNote().toString().endsWith("video:true image:false"));
        assertTrue(unity().contains("\"mode\":\"4\""));
    }

    @Test
    public void weiboShareGoesThroughWBShareActivity() {
        a.initSdk();
        WBAPIFactory.setAppInstalled(true);
        a.share(3, "T|B", img, "");
        // The share opens WBShareActivity, which builds the message from the text and the image's
        // bytes.
        ActivityController<WBShareActivity> wb = startedActivity(WBShareActivity.class);
        idle();
        WeiboMultiMessage msg = WBAPIFactory.getLastMessage();
        assertEquals("T/B", msg.textObject.title + "/" + msg.textObject.text);
        assertTrue(msg.imageObject.imageData.length > 0);
        assertTrue(wb.get().isFinishing()); // the stand-in's default answer: cancelled (182, silent)
        assertFalse(unity().contains("ShareObj"));

        // An answer of 0 shows the success toast and reports mode 3 to Unity.
        WBAPIFactory.setShareAnswer(0);
        a.share(3, "T|B", img, "");
        startedActivity(WBShareActivity.class);
        idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(unity().contains("\"mode\":\"3\""));
    }

    @Test
    public void weiboShareOfUndecodableImageFails() throws Exception {
        a.initSdk();
        WBAPIFactory.setAppInstalled(true);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File empty = new File(app.getFilesDir(), "empty.png");
        // An empty file, which cannot be decoded now that invalid image data is refused.
        new FileOutputStream(empty).close();
        a.share(3, "T|B", empty.getPath(), "");
        // The share screen gives up straight away, closing with the missing-image toast.
        assertTrue(startedActivity(WBShareActivity.class).get().isFinishing());
        assertEquals("图片不存在", toast());
    }

    @Test
    public void weiboShareWithoutAnswerFinishesAfterTwoSeconds() {
        a.initSdk();
        // The extras are given in the form the share screen reads: the text, and the image path as
        // bytes.
        Intent intent = new Intent(app, WBShareActivity.class).putExtra("key_text", "T|B")
                .putExtra("key_image_path", img.getBytes());
        WBShareActivity wb = Robolectric.buildActivity(WBShareActivity.class, intent).setup().get();
        // After one second the screen is still waiting for an answer. After the second one it has
        // closed itself.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(wb.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(wb.isFinishing());
    }
}
