package com.syrotro.gcloud.msdk.api.webview;

/**
 * API facade of the MSDK platform, exposed as MSDKPlatform.WebView. No members are called on it.
 */
public class MSDKWebView {
}
