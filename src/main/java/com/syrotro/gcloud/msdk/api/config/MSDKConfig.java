package com.syrotro.gcloud.msdk.api.config;

/**
 * API facade of the MSDK platform, exposed as MSDKPlatform.Config. No members are called on it.
 */
public class MSDKConfig {
}
