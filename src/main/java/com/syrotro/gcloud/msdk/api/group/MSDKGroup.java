package com.syrotro.gcloud.msdk.api.group;

/**
 * API facade of the MSDK platform, exposed as MSDKPlatform.Group. No members are called on it.
 */
public class MSDKGroup {
}
