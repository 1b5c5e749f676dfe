// Stand-in for the media-player library ExoPlayer 2 (com.google.android.exoplayer2), which is not served by the registries
// this build reaches. Called members and constants only.
package com.google.android.exoplayer2.audio;

import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.decoder.CryptoConfig;
import com.google.android.exoplayer2.decoder.Decoder;
import com.google.android.exoplayer2.decoder.DecoderException;

/** An audio renderer that decodes with a Decoder and plays into an AudioSink. */
public abstract class DecoderAudioRenderer {
    protected final AudioSink audioSink;

    public DecoderAudioRenderer(Handler eventHandler, AudioRendererEventListener eventListener, AudioSink audioSink) {
        this.audioSink = audioSink;
    }

    public abstract String getName();

    protected abstract int supportsFormatInternal(Format format);

    protected abstract Decoder createDecoder(Format format, CryptoConfig cryptoConfig) throws DecoderException;

    protected abstract Format getOutputFormat(Decoder decoder);

    public PlaybackParameters getPlaybackParameters() {
        return audioSink.getPlaybackParameters();
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        audioSink.setPlaybackParameters(playbackParameters);
    }

    public void setPlaybackSpeed(float currentPlaybackSpeed, float targetPlaybackSpeed) {
    }
}
