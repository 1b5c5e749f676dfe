/*
 * Dispatches a share request to one of three share SDKs and reports the outcome to the
 * InitCallback given in init. Callers take the single instance from getInstance, call init with an
 * Activity and callback, then call the register methods for the targets they use, and finally call
 * share. The register methods and every share path read the stored activity, and shareToWeibo
 * needs the weiboApi that registerWeibo creates. share records the request in currentParams so
 * that notifyResult, called later from the Xhs share callback, can tag the result with the share
 * type.
 */
package app.permission.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.tmgp.sdk.weibo.WBShareActivity;
import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.other.VersionCheckResult;
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.device.DeviceUtils;
import app.share.ShareHelper;

public class ShareManager {
    private static ShareManager instance;
    private IWBAPI weiboApi;
    private Activity activity;
    InitCallback callback;
    /**
     * This is the request most recently passed to share. notifyResult reads its type, so a result
     * arriving after a newer share call is tagged with the newer type.
     */
    ShareParams currentParams;

    private ShareManager() {
    }

    /**
     * Lazily creates the one shared instance. The Xhs callbacks registered in registerXhs reach
     * the same callback and currentParams through this method.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Failures go through callback.onSuccess with a coded ShareResult: 15 when weiboApi reports
     * the app missing, 11 when the image file is missing. Otherwise text and image path are handed
     * to WBShareActivity, and no result is sent from here.
     */
    private void shareToWeibo(ShareParams params) {
        Log.d("NSDK.Share", "toWeiboShare");

        if (!weiboApi.isWBAppInstalled()) {
            ShareResult result = new ShareResult(15, params.getType(), "");
            callback.onSuccess(result);
            return;
        }
        File imageFile = new File(params.getImagePath());
        if (!imageFile.exists()) {
            ShareResult result = new ShareResult(11, params.getType(), "");
            callback.onSuccess(result);
            return;
        }

        Intent intent = new Intent(activity, WBShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key_text", params.getText());
        // The image path travels as the bytes of the string in the platform default charset, not
        // as a String extra.
        bundle.putByteArray("key_image_path", params.getImagePath().getBytes());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Same checks as shareToWeibo, but done through ShareHelper, with code 13 when it reports not
     * installed. When both checks pass, the callback is handed to helper.share.
     */
    private void shareToWechat(ShareParams params) {
        ShareHelper helper = ShareHelper.getInstance(activity);
        if (!helper.isInstalled()) {
            ShareResult result = new ShareResult(13, params.getType(), "");
            callback.onSuccess(result);
            return;
        }
        File imageFile = new File(params.getImagePath());
        if (!imageFile.exists()) {
            ShareResult result = new ShareResult(11, params.getType(), "");
            callback.onSuccess(result);
            return;
        }

        helper.share(params, callback);
    }

    /**
     * 分享到小红书，图片和视频只选一个，都存在的话优先分享视频
     *
     * @param params 其他参数
     */
    private void shareToXhs(ShareParams params) {
        // Both the install check and the note-support version check report code 16; the version
        // failure also carries the SDK's error message.
        Log.i("NSDK.Share", "toXhsShare");

        if (!XhsShareSdkTools.isXhsInstalled(activity)) {
            ShareResult result = new ShareResult(16, params.getType(), "");
            callback.onSuccess(result);
            return;
        }
        VersionCheckResult versionCheckResult = XhsShareSdkTools.isSupportShareNote(activity);
        if (versionCheckResult.checkResultCode != 0) {
            ShareResult result = new ShareResult(16, params.getType(), versionCheckResult.errorMessage);
            callback.onSuccess(result);
            return;
        }

        XhsNote xhsNote = new XhsNote();

        String text = params.getText();
        if (!DeviceUtils.isBlank(text)) {
            // Splits at the first "|" only. "Title|Body|x" gives title "Title" and content
            // "Body|x", while text without "|" keeps an empty title and the whole text as content.
            String[] strings = text.split("\\|", 2);
            String title = "", content = text;
            if (strings != null && strings.length > 1) {
                title = strings[0];
                content = strings[1];
            }

            xhsNote.setTitle(title);
            xhsNote.setContent(content);
        }

        XhsVideoInfo xhsVideoInfo = null;
        String videoPath = params.getVideoPath();
        // A video path that is set but names no existing file ends the share with code 12; it does
        // not fall back to the image.
        if (!DeviceUtils.isBlank(videoPath)) {
            Log.i("NSDK.Share", String.format("toXhsShare videoPath:%s", videoPath));

            File videoFile = new File(videoPath);
            if (!videoFile.exists()) {
                ShareResult result = new ShareResult(12, params.getType(), "");
                callback.onSuccess(result);
                return;
            }
            XhsVideoResourceBean xhsVideoResourceBean = new XhsVideoResourceBean(videoFile);
            xhsVideoInfo = new XhsVideoInfo(xhsVideoResourceBean);

            xhsNote.setVideoInfo(xhsVideoInfo);
        }

        // The image path is read only when no video was attached, and a missing image file reports
        // code 11.
        if (xhsVideoInfo == null) {
            String imgPath = params.getImagePath();
            Log.i("NSDK.Share", String.format("toXhsShare imgPath:%s", imgPath));

            File imageFile = new File(imgPath);
            if (!imageFile.exists()) {
                ShareResult result = new ShareResult(11, params.getType(), "");
                callback.onSuccess(result);
                return;
            }

            List<XhsImageResourceBean> list = Arrays.asList(new XhsImageResourceBean(imageFile));
            List<XhsImageResourceBean> xhsImgResList = new ArrayList<>(list);
            XhsImageInfo xhsImageInfo = new XhsImageInfo(xhsImgResList);

            xhsNote.setImageInfo(xhsImageInfo);
        }

        // Only the session id is logged here. The outcome arrives later through the callback set
        // in registerXhs, which calls notifyResult.
        String sessionID = XhsShareSdk.shareNote(activity, xhsNote);
        Log.i("NSDK.Share", String.format("toXhsShare sessionID:%s text:%s", sessionID, text));
    }


    public IWBAPI getWeiboApi() {
        return weiboApi;
    }

    /**
     * Stores the activity and callback that every other method reads, and returns this so the
     * register calls can be chained.
     */
    public ShareManager init(Activity activity, InitCallback callback) {
        this.activity = activity;
        this.callback = callback;
        return this;
    }

    public ShareManager registerWechat(String partnerId, String appId) {
        ShareHelper helper = ShareHelper.getInstance(activity);
        helper.register(partnerId, appId);
        return this;
    }

    /**
     * Creates weiboApi, which shareToWeibo needs. SDK init success or failure is only logged and
     * never sent to the callback.
     */
    public ShareManager registerWeibo(String appKey, String redirectUrl, String scope) {
        AuthInfo authInfo = new AuthInfo(activity, appKey, redirectUrl, scope);
        weiboApi = WBAPIFactory.createWBAPI(activity);
        weiboApi.registerApp(activity, authInfo, new SdkListener() {
            @Override
            public void onInitFailure(Exception e) {
                Log.e("NSDK.Share", "initWeibo SDK Fail");
                e.printStackTrace();
            }

            @Override
            public void onInitSuccess() {
                Log.d("NSDK.Share", "initWeibo SDK Success");
            }
        });
        return this;
    }

    public ShareManager registerXhs(String xhsAppId) {
        Log.i("NSDK.Share", "initXHS appKey:" + xhsAppId);
        Log.d("NSDK.Share", "initXHS FileProvider:" + activity.getPackageName() + ".GameFileprovider");
        XhsShareGlobalConfig xhsShareConfig = new XhsShareGlobalConfig();
        xhsShareConfig.setEnableLog(true);
        xhsShareConfig.setClearCacheWhenShareComplete(true);
        // The authority is the package name plus ".GameFileprovider".
        xhsShareConfig.setFileProviderAuthority(activity.getPackageName() + ".GameFileprovider");

        XhsShareSdk.registerApp(activity, xhsAppId, xhsShareConfig, new XhsShareRegisterCallback() {
            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                Log.i("NSDK.Share", String.format("xhs register onError: code:%d msg:%s", errorCode, errorMessage));
                e.printStackTrace();
            }

            @Override
            public void onSuccess() {
                Log.i("NSDK.Share", "xhs register onSuccess");
            }
        });

        XhsShareSdk.setShareCallback(null);
        XhsShareSdk.setShareCallback(new XhsShareCallback() {
            @Override
            public void onSuccess(String sessionID) {
                Log.i("NSDK.Share", String.format("xhs ShareCallback onSuccess sessionID:%s", sessionID));
                // A successful share maps to code 180, which notifyResult turns into a result with
                // an empty message.
                ShareManager.getInstance().notifyResult(180, "");
            }

            @Override
            public void onError(String sessionID, int errCode, String errMsg, Throwable throwable) {
                // This variant only logs; results are reported from onError2.
                Log.i("NSDK.Share", String.format("xhs ShareCallback onError sessionID:%s errCode:%d errMsg:%s", sessionID, errCode, errMsg));
            }

            @Override
            public void onError2(String sessionID, int newErrCode, int oldErrCode, String errMsg, Throwable throwable) {
                Log.i("NSDK.Share", String.format("xhs ShareCallback onError2 sessionID:%s newErrCode:%d oldErrCode:%d errMsg:%s", sessionID, newErrCode, oldErrCode, errMsg));

                // Codes in ErrorCodes.errorCodes keep their own message lookup; any other code is
                // sent as 181 with the SDK's errMsg. In notifyResult every code except 180 and 182
                // becomes a result with code 181, so here the listed code only selects the
                // message.
                if (ErrorCodes.errorCodes.contains(newErrCode)) {
                    String msg = ResultMessages.getMessage(newErrCode, null);
                    ShareManager.getInstance().notifyResult(newErrCode, msg);
                } else {
                    ShareManager.getInstance().notifyResult(181, errMsg);
                }
            }
        });
        return this;
    }

    /**
     * Builds a ShareResult for the current share type. Code 180 gives an empty-message result, 182
     * gives one with setEnabled(false), and any other code becomes 181 with the text from
     * ResultMessages.getMessage(code, msg). For example, notifyResult(181, "timeout") yields code
     * 181 with getMessage(181, "timeout"). share must have set currentParams first.
     */
    public void notifyResult(int code, String msg) {
        ShareResult result;
        switch (code) {
            case 180 -> result = new ShareResult(180, currentParams.getType(), "");
            case 182 -> {
                result = new ShareResult(182, currentParams.getType(), "");
                result.setEnabled(false);
            }
            default -> {
                String message = ResultMessages.getMessage(code, msg);
            result = new ShareResult(181, currentParams.getType(), message);
            }
        }
        callback.onSuccess(result);
    }

    /**
     * Records the request before dispatching. Types 1 and 2 both use shareToWechat, and any type
     * other than 1 to 4 sends no result.
     */
    public void share(ShareParams shareParams) {
        currentParams = shareParams;
        switch (shareParams.getType()) {
            case 1:
            case 2:
                shareToWechat(shareParams);
                break;
            case 3:
                shareToWeibo(shareParams);
                break;
            case 4:
                shareToXhs(shareParams);
                break;
        }
    }
}
