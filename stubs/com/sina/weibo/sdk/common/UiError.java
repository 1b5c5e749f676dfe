// Stand-in for the Weibo SDK error holder (com.sina.weibo.sdk.common.UiError).
package com.sina.weibo.sdk.common;

public class UiError {
    public String errorMessage;
}
