package app.opus;

import com.google.android.exoplayer2.decoder.Decoder;

import io.github.jaredmdobson.concentus.OpusException;

import java.util.Arrays;
import java.util.List;

/**
 * Opus decoder: 16-bit interleaved PCM at 48 kHz, with the channel count of the Opus
 * identification header ("OpusHead"). Decoding is done by the pure-Java Opus decoder.
 */
public final class OpusDecoder implements Decoder {
    private static final int SAMPLE_RATE = 48000;
    // The longest Opus packet holds 120 ms, 5760 samples per channel at 48 kHz.
    private static final int MAX_FRAME_SIZE = 5760;

    private final int channelCount;
    private io.github.jaredmdobson.concentus.OpusDecoder decoder;

    public OpusDecoder(int numInputBuffers, int numOutputBuffers, int initialInputBufferSize,
            List<byte[]> initializationData) throws OpusDecoderException {
        if (initializationData == null || initializationData.isEmpty()) {
            throw new OpusDecoderException("Missing Opus header");
        }
        byte[] header = initializationData.get(0);
        if (header.length < 19 || !new String(header, 0, 8).equals("OpusHead")) {
            throw new OpusDecoderException("Invalid Opus header");
        }
        channelCount = header[9] & 0xFF;
        try {
            decoder = new io.github.jaredmdobson.concentus.OpusDecoder(SAMPLE_RATE, channelCount);
        } catch (OpusException e) {
            throw new OpusDecoderException("Failed to initialize decoder", e);
        }
    }

    @Override
    public String getName() {
        return "libopus";
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    /** Decodes one Opus packet into interleaved 16-bit PCM. */
    public short[] decode(byte[] packet) throws OpusDecoderException {
        short[] pcm = new short[MAX_FRAME_SIZE * channelCount];
        try {
            int samples = decoder.decode(packet, 0, packet.length, pcm, 0, MAX_FRAME_SIZE, false);
            return Arrays.copyOf(pcm, samples * channelCount);
        } catch (OpusException e) {
            throw new OpusDecoderException("Decode error: " + e.getMessage(), e);
        }
    }

    @Override
    public void flush() {
        try {
            decoder = new io.github.jaredmdobson.concentus.OpusDecoder(SAMPLE_RATE, channelCount);
        } catch (OpusException ignored) {
            // the same parameters were accepted by the constructor
        }
    }

    @Override
    public void release() {
        decoder = null;
    }
}
