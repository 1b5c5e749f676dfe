// Stand-in for the WeChat OpenSDK QR sign-in factory (com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory).
// There is no WeChat here: auth answers false (not signed in) and no QR code ever comes, unless a
// test sets authAnswer and then drives the kept listener itself.
package com.tencent.mm.opensdk.diffdev;

public class DiffDevOAuthFactory {
    private static final StandIn instance = new StandIn();

    public static IDiffDevOAuth getDiffDevOAuth() {
        return instance;
    }

    public static class StandIn implements IDiffDevOAuth {
        /** What auth answers; only a test sets it to true. */
        public volatile boolean authAnswer = false;
        public volatile String appId;
        public volatile String scope;
        public volatile OAuthListener listener;

        @Override
        public boolean auth(String appId, String scope, String nonceStr, String timeStamp, String signature, OAuthListener listener) {
            this.appId = appId;
            this.scope = scope;
            this.listener = authAnswer ? listener : null;
            return authAnswer;
        }

        @Override
        public boolean stopAuth() {
            return true;
        }

        @Override
        public void removeAllListeners() {
            listener = null;
        }

        @Override
        public void detach() {
            listener = null;
        }
    }
}
