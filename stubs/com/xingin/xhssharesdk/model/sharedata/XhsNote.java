// Stand-in for the Xiaohongshu share SDK note (…model.sharedata.XhsNote).
package com.xingin.xhssharesdk.model.sharedata;

public class XhsNote {
    private String title;
    private String content;
    private XhsVideoInfo videoInfo;
    private XhsImageInfo imageInfo;

    public XhsNote setTitle(String title) {
        this.title = title;
        return this;
    }

    public XhsNote setContent(String content) {
        this.content = content;
        return this;
    }

    public XhsNote setVideoInfo(XhsVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        return this;
    }

    public XhsNote setImageInfo(XhsImageInfo imageInfo) {
        this.imageInfo = imageInfo;
        return this;
    }

    @Override
    public String toString() {
        return "title:" + title + " content:" + content + " video:" + (videoInfo != null) + " image:" + (imageInfo != null);
    }
}
