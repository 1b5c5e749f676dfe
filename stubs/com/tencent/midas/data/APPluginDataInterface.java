// Stand-in for the Midas pay SDK's plugin data (com.tencent.midas.data.APPluginDataInterface):
// the pay SDK is not here, so no offer id is known unless a test sets one.
package com.tencent.midas.data;

public class APPluginDataInterface {
    private static final APPluginDataInterface INSTANCE = new APPluginDataInterface();
    private static volatile String offerId = "";

    public static APPluginDataInterface singleton() {
        return INSTANCE;
    }

    public String getOfferId() {
        return offerId;
    }

    public static void setOfferId(String id) {
        offerId = id;
    }
}
