package com.syrotro.gcloud.msdk.api.game;

/**
 * API facade of the MSDK platform, exposed as MSDKPlatform.Game. No members are called on it.
 */
public class MSDKGame {
}
