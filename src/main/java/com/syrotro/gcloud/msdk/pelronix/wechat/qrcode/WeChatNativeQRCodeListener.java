package com.syrotro.gcloud.msdk.pelronix.wechat.qrcode;

/**
 * Result of a WeChat QR-code login, as JSON text.
 */
public interface WeChatNativeQRCodeListener {
    void notifyLoginFail(String json);

    void notifyLoginSuccess(String json);
}
