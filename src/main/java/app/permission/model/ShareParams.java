/*
 * Carries one share request to ShareManager.share, whose switch on type picks the target and whose
 * share paths read the text, image path and video path.
 */
package app.permission.model;

public class ShareParams {

    /**
     * 1 分享到微信好友
     * 2 分享到微信朋友圈
     * 3 分享到微博
     * 4 分享到小红书
     */
    private int type;
    /**
     * Every target checks that this file exists, except an Xhs share with a video path set.
     */
    private String imagePath;
    private String extra;
    /**
     * For Xhs, the first "|" separates the title from the content.
     */
    private String text;
    private String videoPath;

    public String getImagePath() {
        return imagePath;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
