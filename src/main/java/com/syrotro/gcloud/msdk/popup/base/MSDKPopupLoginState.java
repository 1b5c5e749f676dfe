package com.syrotro.gcloud.msdk.popup.base;

import android.content.Context;

/**
 * Login state and game keys sent with the remote config request.
 */
public class MSDKPopupLoginState {
    private static final MSDKPopupLoginState instance = new MSDKPopupLoginState();

    public int channelID = 0;
    public String gOpenID = "";
    public String token = "";
    public String jwtToken = "";
    public String gameID = "";
    public String sdkKey = "";

    public static MSDKPopupLoginState getInstance() {
        return instance;
    }

    /**
     * A new session starts logged out.
     */
    public void init(Context context) {
        channelID = 0;
        gOpenID = "";
        token = "";
        jwtToken = "";
    }
}
