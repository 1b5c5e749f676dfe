package com.syrotro.gcloud.msdk.api.login;

/**
 * API facade of the MSDK platform, exposed as MSDKPlatform.Login. No members are called on it.
 */
public class MSDKLogin {
}
