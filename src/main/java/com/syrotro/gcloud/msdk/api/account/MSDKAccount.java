package com.syrotro.gcloud.msdk.api.account;

/**
 * API facade of the MSDK platform, exposed as MSDKPlatform.Account. No members are called on it.
 */
public class MSDKAccount {
}
