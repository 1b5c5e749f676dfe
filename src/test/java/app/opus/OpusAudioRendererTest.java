/*
 * Checks the Opus renderer that decodes into the spatial sink. It covers which formats the
 * renderer reports handling, whether a decoder it creates turns a real encoded packet back into
 * audible 16-bit stereo PCM, and whether malformed headers or packets raise OpusDecoderException.
 * Packets come from a pure-Java Opus encoder, so the decode path is tested end to end.
 */
package app.opus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;
import com.twobigears.audio360.ChannelMap;
import com.twobigears.audio360.SpatDecoderQueue;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OpusAudioRendererTest {
    private final OpusAudioRenderer renderer =
            new OpusAudioRenderer(new Audio360Sink(new SpatDecoderQueue(100), ChannelMap.STEREO, 0));

    /**
     * Builds a 19-byte identification header: the 8-byte magic, version 1 at byte 8 and the
     * channel count at byte 9. The remaining header fields stay zero.
     */
    private static byte[] opusHead(int channels) {
        byte[] h = new byte[19];
        System.arraycopy("OpusHead".getBytes(), 0, h, 0, 8);
        h[8] = 1;
        h[9] = (byte) channels;
        return h;
    }

    @Test
    public void formatSupportByMimeTypeAndDrm() {
        // An upper-case MIME type is still handled, so the type check ignores case.
        Format opus = new Format.Builder().setSampleMimeType("AUDIO/OPUS").build();
        // DRM data on a non-Opus type yields FORMAT_UNSUPPORTED_DRM rather than
        // FORMAT_UNSUPPORTED_TYPE, so DRM is judged before the MIME type.
        Format drm = new Format.Builder().setSampleMimeType("audio/mp4a-latm").setDrmInitData(new Object()).build();
        assertEquals(C.FORMAT_HANDLED, renderer.supportsFormatInternal(opus));
        assertEquals(C.FORMAT_UNSUPPORTED_DRM, renderer.supportsFormatInternal(drm));
        assertEquals(C.FORMAT_UNSUPPORTED_TYPE,
                renderer.supportsFormatInternal(new Format.Builder().setSampleMimeType("audio/mp4a-latm").build()));
    }

    @Test
    public void createdDecoderDecodesARealPacketAndSetsTheOutputFormat() throws Exception {
        // Before any decoder exists, the output format has no channels.
        Format before = renderer.getOutputFormat(null);
        assertEquals(0, before.channelCount);
        Format input = new Format.Builder().setSampleMimeType(MimeTypes.AUDIO_OPUS)
                .setInitializationData(Collections.singletonList(opusHead(2))).build();
        OpusDecoder decoder = renderer.createDecoder(input, null);

        // 20 ms of a 440 Hz tone at 48 kHz: 960 frames at amplitude 8000, with the same sample on
        // both channels.
        short[] pcm = new short[960 * 2];
        for (int i = 0; i < 960; i++) {
            pcm[2 * i] = pcm[2 * i + 1] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 48000.0));
        }
        OpusEncoder encoder = new OpusEncoder(48000, 2, OpusApplication.OPUS_APPLICATION_AUDIO);
        byte[] packet = new byte[1500];
        // encode returns the packet length, and only that many bytes are passed to the decoder.
        int len = encoder.encode(pcm, 0, 960, packet, 0, packet.length);
        short[] out = decoder.decode(Arrays.copyOf(packet, len));
        // One packet of 960 frames decodes back to 960 interleaved stereo frames, which is 1920
        // shorts.
        assertEquals(960 * 2, out.length);
        int peak = 0;
        for (short s : out) {
            peak = Math.max(peak, Math.abs(s));
        }
        // A peak above 1000 shows that real audio came back rather than a silent frame.
        assertTrue("decoded audio is not silent: " + peak, peak > 1000);

        // Once a decoder is passed, the output format takes its channel count with 48 kHz 16-bit
        // raw PCM.
        Format output = renderer.getOutputFormat(decoder);
        assertEquals(MimeTypes.AUDIO_RAW, output.sampleMimeType);
        assertEquals(C.ENCODING_PCM_16BIT, output.pcmEncoding);
        assertEquals(2, output.channelCount);
        assertEquals(48000, output.sampleRate);
    }

    @Test
    public void badHeaderOrPacketIsAnOpusDecoderException() throws Exception {
        try {
            // A 3-byte header is too short and must be refused at construction.
            new OpusDecoder(16, 16, 5760, Collections.singletonList(new byte[] {1, 2, 3}));
            fail();
        } catch (OpusDecoderException expected) {
        }
        // A mono header is accepted, and its channel count is read from byte 9.
        OpusDecoder decoder = new OpusDecoder(16, 16, 5760, Collections.singletonList(opusHead(1)));
        assertEquals(1, decoder.getChannelCount());
        try {
            // This short packet cannot be decoded, so decode must throw rather than return
            // samples.
            decoder.decode(new byte[] {(byte) 0xFF, (byte) 0xFF, 0, 0, 0});
            fail();
        } catch (OpusDecoderException expected) {
        }
    }
}
