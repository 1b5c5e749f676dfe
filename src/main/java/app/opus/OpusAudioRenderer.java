/*
 * Renders Opus audio through a decoder-based renderer that writes into the given sink. It reports
 * support only when the native Opus library is available and the MIME type matches, and it passes
 * no event handler or listener to the base class. createDecoder saves the decoder's channel count
 * and sample rate, and getOutputFormat later reads them, so the decoder must be created first.
 * Playback speed and parameters are fixed at the default.
 */
package app.opus;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DecoderAudioRenderer;
import com.google.android.exoplayer2.decoder.CryptoConfig;
import com.google.android.exoplayer2.decoder.Decoder;
import com.google.android.exoplayer2.util.MimeTypes;
import com.twobigears.audio360exo2.OpusJNI;

/**
 * Decodes and renders audio using Opus decoder.
 */
public final class OpusAudioRenderer extends DecoderAudioRenderer {

    /**
     * Both stay zero until createDecoder runs, and the output format is built from them.
     */
    private int channelCountOut = 0;
    private int sampleRateOut = 0;

    public OpusAudioRenderer(AudioSink audioSink) {
        super(null, null, audioSink);
    }

    @Override
    public String getName() {
        return "OpusRenderer";
    }

    @Override
    protected int supportsFormatInternal(Format format) {
        // A matching MIME type is not enough; without the native library the format is reported
        // unsupported.
        boolean opusAvailable = OpusJNI.IS_AVAILABLE;
        boolean supportsMimeType = MimeTypes.AUDIO_OPUS.equalsIgnoreCase(format.sampleMimeType);
        if (opusAvailable && supportsMimeType) {
            return C.FORMAT_HANDLED;
        } else if (format.drmInitData != null) {
            return C.FORMAT_UNSUPPORTED_DRM;
        } else {
            return C.FORMAT_UNSUPPORTED_TYPE;
        }
    }

    @Override
    protected OpusDecoder createDecoder(Format format, CryptoConfig cryptoConfig) throws OpusDecoderException {
        OpusDecoder decoder = new OpusDecoder(16,
                16,
                5760,
                format.initializationData);
        // Cached here because buildOutputFormat reads these fields rather than querying the
        // decoder it is given.
        channelCountOut = decoder.getChannelCount();
        sampleRateOut = decoder.getSampleRate();
        return decoder;
    }

    @Override
    protected Format getOutputFormat(Decoder decoder) {
        return buildOutputFormat((OpusDecoder)decoder);
    }

    protected Format buildOutputFormat(OpusDecoder decoder) {
        return new Format.Builder()
                .setSampleMimeType(MimeTypes.AUDIO_RAW)
                .setChannelCount(channelCountOut)
                .setSampleRate(sampleRateOut)
                .setPcmEncoding(C.ENCODING_PCM_16BIT)
                .build();
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return PlaybackParameters.DEFAULT;
    }
    
    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
    }

    @Override
    public void setPlaybackSpeed(float currentPlaybackSpeed, float targetPlaybackSpeed) {
    }
}
