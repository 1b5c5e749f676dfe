package com.syrotro.gcloud.msdk.api.notice;

/**
 * API facade of the MSDK platform, exposed as MSDKPlatform.Notice. No members are called on it.
 */
public class MSDKNotice {
}
