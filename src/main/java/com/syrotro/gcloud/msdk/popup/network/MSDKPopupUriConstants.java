package com.syrotro.gcloud.msdk.popup.network;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;

/**
 * Where the remote popup config comes from. HOST starts as MSDK_POP_URL of assets/MSDKConfig.ini;
 * MSDKPopup.requestRemoteConfig replaces it when given a host.
 */
public class MSDKPopupUriConstants {
    public static String HOST = MSDKPIXINI.getValue("MSDK_POP_URL", "");

    /**
     * GET HOST + PATH_CONFIG ?gameid=&sdkkey=&channelid=&openid=&token=&jwt=&platform=android,
     * answered with {"ret":0,"pops":[popup config, ...]}.
     */
    public static final String PATH_CONFIG = "/popup/config";
}
