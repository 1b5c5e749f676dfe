package com.syrotro.gcloud.msdk.api.tools;

/**
 * API facade of the MSDK platform, exposed as MSDKPlatform.Tools. No members are called on it.
 */
public class MSDKTools {
}
