// Stand-in for the XG push SDK's XGPushRegisterResult (the result of a push registration). No members are read here.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
