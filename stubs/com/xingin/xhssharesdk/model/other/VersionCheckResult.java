// Stand-in for the Xiaohongshu share SDK version check (…model.other.VersionCheckResult): 0 = ok.
package com.xingin.xhssharesdk.model.other;

public class VersionCheckResult {
    public int checkResultCode;
    public String errorMessage;
}
