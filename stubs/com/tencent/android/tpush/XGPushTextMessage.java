// Stand-in for the XG push SDK's XGPushTextMessage (an in-app (text) push message). No members are read here.
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
