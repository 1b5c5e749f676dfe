/*
 * Checks the sink that feeds PCM into a SpatDecoderQueue. It covers which formats configure
 * accepts, how handleBuffer turns presentation times into a playback position and discontinuities,
 * and when the sink reports pending data and end of stream. Positions are traced in frames at 48
 * kHz, where 48 frames make one millisecond.
 */
package app.opus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioSink;
import com.twobigears.audio360.ChannelMap;
import com.twobigears.audio360.SpatDecoderQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class Audio360SinkTest {
    private static Format pcm(int encoding, int rate, int channels) {
        return new Format.Builder().setPcmEncoding(encoding).setSampleRate(rate).setChannelCount(channels).build();
    }

    private static ByteBuffer frames(int framesPerChannel) {
        // Two bytes per sample times two channels, so 24000 frames take 96000 bytes, half a second
        // at 48 kHz.
        return ByteBuffer.allocate(framesPerChannel * 2 * 2); // stereo, 16-bit
    }

    @Test
    public void configureAcceptsOnly16Bit48kWithTheMapsChannelCount() throws Exception {
        // The last argument is zero, so no device delay is subtracted from positions.
        Audio360Sink sink = new Audio360Sink(new SpatDecoderQueue(1000), ChannelMap.STEREO, 0);
        sink.configure(pcm(C.ENCODING_PCM_16BIT, 48000, 2), 0, null);
        // Rejected in turn are 44.1 kHz, encoding 4 in place of C.ENCODING_PCM_16BIT, and one
        // channel where the stereo map needs two.
        for (Format bad : new Format[] {pcm(C.ENCODING_PCM_16BIT, 44100, 2), pcm(4, 48000, 2),
                pcm(C.ENCODING_PCM_16BIT, 48000, 1)}) {
            try {
                sink.configure(bad, 0, null);
                fail();
            } catch (AudioSink.ConfigurationException expected) {
            }
        }
        // getFormatSupport is looser than configure: it refuses 19 channels, yet reports 44.1 kHz
        // with encoding 4 as directly supported.
        assertEquals(AudioSink.SINK_FORMAT_UNSUPPORTED, sink.getFormatSupport(pcm(C.ENCODING_PCM_16BIT, 48000, 19)));
        assertEquals(AudioSink.SINK_FORMAT_SUPPORTED_DIRECTLY, sink.getFormatSupport(pcm(4, 44100, 2)));
        assertFalse(sink.supportsFormat(pcm(0x40000000, 48000, 2)));
    }

    @Test
    public void buffersQueuePositionDiscontinuityAndEnd() throws Exception {
        // The first three buffers below fit in this capacity and the fourth does not.
        SpatDecoderQueue queue = new SpatDecoderQueue(48000 * 2);
        Audio360Sink sink = new Audio360Sink(queue, ChannelMap.STEREO, 0);
        sink.configure(pcm(C.ENCODING_PCM_16BIT, 48000, 2), 0, null);
        int[] discontinuities = {0};
        sink.setListener(() -> discontinuities[0]++);

        assertEquals(AudioSink.CURRENT_POSITION_NOT_SET, sink.getCurrentPositionUs(false));
        // An empty buffer is accepted but does not fix the start time; the next buffer's 1 s
        // becomes the start.
        assertTrue(sink.handleBuffer(ByteBuffer.allocate(0), 0, 1));
        assertTrue(sink.handleBuffer(frames(24000), 1_000_000, 1));      // 0.5 s at start 1 s
        assertEquals(1_000_000, sink.getCurrentPositionUs(true));
        // Dequeuing 4800 frames, 100 ms at 48 kHz, moves the position from the 1 s start to 1.1 s.
        queue.dequeue(4800);                                              // engine plays 0.1 s
        assertEquals(1_100_000, sink.getCurrentPositionUs(true));

        // The expected time is 1 s plus the 24000 frames already written (500 ms), which gives
        // exactly 1.5 s.
        assertTrue(sink.handleBuffer(frames(12000), 1_500_000, 1));      // on time: no jump
        assertEquals(0, discontinuities[0]);
        // The expected time is now 1.5 s plus 12000 frames (250 ms), or 1.75 s. Since 2.3 s is 550
        // ms later, the start shifts by 550 ms and the listener fires once.
        assertTrue(sink.handleBuffer(frames(4800), 2_300_000, 1));       // 550 ms late: a jump
        assertEquals(1, discontinuities[0]);
        // A 1 s start, plus the 550 ms shift, plus 100 ms played gives 1.65 s.
        assertEquals(1_650_000, sink.getCurrentPositionUs(true));        // start moved by 550 ms

        // The queue cannot take 48000 more frames, so handleBuffer returns false and the data
        // stays pending.
        assertFalse(sink.handleBuffer(frames(48000), 3_000_000, 1));     // queue full
        assertTrue(sink.hasPendingData());
        // End of stream is not reached while queued frames remain; dequeuing the rest ends it.
        sink.playToEndOfStream();
        assertFalse(sink.isEnded());
        queue.dequeue(48000);
        assertTrue(sink.isEnded());
    }

    @Test
    public void negativeFirstTimestampStartsAtZeroAndDeviceDelayIsSubtracted() throws Exception {
        Audio360Sink sink = new Audio360Sink(new SpatDecoderQueue(10000), ChannelMap.STEREO, 20);
        sink.configure(pcm(C.ENCODING_PCM_16BIT, 48000, 2), 0, null);
        // A negative first timestamp is clamped to a start of zero.
        sink.handleBuffer(frames(480), -5000, 1);
        assertEquals(0, sink.getCurrentPositionUs(true));
        // With false, the 20 ms device delay is subtracted: 0 minus 20 ms is -20000 µs. With true
        // it is not subtracted.
        assertEquals(-20_000, sink.getCurrentPositionUs(false));
    }
}
