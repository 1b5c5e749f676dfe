package com.syrotro.gcloud.msdk.api.friend;

/**
 * API facade of the MSDK platform, exposed as MSDKPlatform.Friend. No members are called on it.
 */
public class MSDKFriend {
}
