// Stand-in for the XG push SDK's XGPushClickedResult (a clicked notification). No members are read here.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
