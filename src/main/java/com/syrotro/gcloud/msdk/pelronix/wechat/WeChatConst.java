package com.syrotro.gcloud.msdk.pelronix.wechat;

/**
 * Where the WeChat settings live in assets/MSDKConfig.ini.
 */
public class WeChatConst {
    public static final String MSDK_WECHAT_CONFIG_SECTION = "WeChat";
    public static final String MSDK_WECHAT_APP_ID = "WECHAT_APP_ID";
}
