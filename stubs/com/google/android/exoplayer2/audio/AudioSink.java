// Stand-in for the media-player library ExoPlayer 2 (com.google.android.exoplayer2), which is not served by the registries
// this build reaches. Called members and constants only.
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.analytics.PlayerId;

import java.nio.ByteBuffer;

public interface AudioSink {
    long CURRENT_POSITION_NOT_SET = Long.MIN_VALUE;
    int SINK_FORMAT_SUPPORTED_DIRECTLY = 2;
    int SINK_FORMAT_UNSUPPORTED = 0;

    /**
     * Only onPositionDiscontinuity is declared here, while ExoPlayer's Listener also declares
     * callbacks such as onUnderrun and onSkipSilenceEnabledChanged.
     */
    interface Listener {
        void onPositionDiscontinuity();
    }

    final class ConfigurationException extends Exception {
        public final Format format;

        public ConfigurationException(String message, Format format) {
            super(message);
            this.format = format;
        }
    }

    void configure(Format inputFormat, int specifiedBufferSize, int[] outputChannels) throws ConfigurationException;
    void disableTunneling();
    void enableTunnelingV21();
    void experimentalFlushWithoutAudioTrackRelease();
    void flush();
    AudioAttributes getAudioAttributes();
    long getCurrentPositionUs(boolean sourceEnded);
    int getFormatSupport(Format format);
    PlaybackParameters getPlaybackParameters();
    boolean getSkipSilenceEnabled();
    boolean handleBuffer(ByteBuffer buffer, long presentationTimeUs, int encodedAccessUnitCount);
    void handleDiscontinuity();
    boolean hasPendingData();
    boolean isEnded();
    void pause();
    void play();
    void playToEndOfStream();
    void reset();
    void setAudioAttributes(AudioAttributes audioAttributes);
    void setAudioSessionId(int audioSessionId);
    void setAuxEffectInfo(AuxEffectInfo auxEffectInfo);
    void setListener(Listener listener);
    void setPlaybackParameters(PlaybackParameters playbackParameters);
    void setPlayerId(PlayerId playerId);
    void setSkipSilenceEnabled(boolean skipSilenceEnabled);
    void setVolume(float volume);
    boolean supportsFormat(Format format);
}
