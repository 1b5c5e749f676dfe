package com.syrotro.gcloud.msdk.api.push;

/**
 * API facade of the MSDK platform, exposed as MSDKPlatform.Push. No members are called on it.
 */
public class MSDKPush {
}
