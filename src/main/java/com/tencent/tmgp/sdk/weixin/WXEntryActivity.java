/*
 * Inherits all behavior from WeChatAgentActivity and adds no members of its own.
 */
package com.tencent.tmgp.sdk.weixin;

import com.syrotro.gcloud.msdk.pelronix.wechat.WeChatAgentActivity;

public class WXEntryActivity extends WeChatAgentActivity {
}
