// Stand-in for the XG push SDK's XGPushShowedResult (a shown notification). No members are read here.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
