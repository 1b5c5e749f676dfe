// Stand-in for the WeChat OpenSDK QR sign-in interface (com.tencent.mm.opensdk.diffdev.IDiffDevOAuth).
package com.tencent.mm.opensdk.diffdev;

public interface IDiffDevOAuth {
    boolean auth(String appId, String scope, String nonceStr, String timeStamp, String signature, OAuthListener listener);

    boolean stopAuth();

    void removeAllListeners();

    void detach();
}
