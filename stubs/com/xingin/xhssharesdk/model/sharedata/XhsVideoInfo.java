// Stand-in for the Xiaohongshu share SDK video part (…model.sharedata.XhsVideoInfo).
package com.xingin.xhssharesdk.model.sharedata;

public class XhsVideoInfo {
    public final XhsVideoResourceBean video;

    public XhsVideoInfo(XhsVideoResourceBean video) {
        this.video = video;
    }
}
