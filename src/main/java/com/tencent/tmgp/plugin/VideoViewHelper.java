package com.tencent.tmgp.plugin;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays the splash video over the game view. The video repeats until the game reports its init
 * finished (setInitFinished); it is then removed when the current round ends, or at once if none
 * is playing. destroyVideoView removes it at once. All calls run on the UI thread.
 */
public class VideoViewHelper {

    private static final String TAG = "unity.VideoViewHelper";

    private VideoView videoView;
    private boolean initFinished = false;

    /**
     * @param path file path of the video (with directPlayPath false, the copy under update/)
     */
    public void playVideoView(Activity activity, String path, boolean directPlayPath) {
        Log.d(TAG, "playVideoView " + path + " direct:" + directPlayPath);
        destroyVideoView();
        videoView = new VideoView(activity);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (initFinished) {
                    destroyVideoView();
                } else if (videoView != null) {
                    videoView.start();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "play error " + what + "," + extra);
                destroyVideoView();
                return true;
            }
        });
        activity.addContentView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setVideoPath(path);
        videoView.start();
    }

    public void setInitFinished() {
        Log.d(TAG, "setInitFinished");
        initFinished = true;
        if (videoView != null && !videoView.isPlaying()) {
            destroyVideoView();
        }
    }

    public void destroyVideoView() {
        if (videoView == null) {
            return;
        }
        Log.d(TAG, "destroyVideoView");
        videoView.stopPlayback();
        ViewGroup parent = (ViewGroup) videoView.getParent();
        if (parent != null) {
            parent.removeView(videoView);
        }
        videoView = null;
    }
}
