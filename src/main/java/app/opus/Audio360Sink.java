/*
 * Plays 16-bit PCM by pushing it into a spatial audio decoder queue instead of a platform audio
 * track, and reports playback position back to the player. handleBuffer anchors the stream's start
 * time on its first buffer, counts the bytes written and checks each later timestamp against that
 * count, shifting the anchor when they drift apart. getCurrentPositionUs builds the position from
 * samples the queue has dequeued, or, once latency samples exist, from a moving average of
 * dequeued position minus system time, then subtracts the configured device delay. configure,
 * flush and reset clear the queue and all position and latency state.
 */
package app.opus;

import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.AuxEffectInfo;
import com.google.android.exoplayer2.audio.p_2;
import com.google.android.exoplayer2.util.Util;
import com.twobigears.audio360.Audio360;
import com.twobigears.audio360.ChannelMap;
import com.twobigears.audio360.PlayState;
import com.twobigears.audio360.SpatDecoderQueue;

import java.nio.ByteBuffer;

public class Audio360Sink implements AudioSink {
    /**
     * The channel map is passed to every queue call and fixes the channel count that configure
     * accepts.
     */
    private SpatDecoderQueue spatDecoderQueue;
    private ChannelMap channelMap;

    /**
     * Null until setListener is called; only used to report position discontinuities.
     */
    private AudioSink.Listener listener;

    // Number of bytes enqueued to Audio360
    private long writtenBytes;

    /**
     * configure rejects any other rate, so every sample-to-time conversion here relies on this
     * value.
     */
    private static final int SAMPLE_RATE = 48000;

    /*
     * Position tracking
     */

    // The position offset of the current stream in microseconds.
    private long startPositionUs;
    // Ensure consistency over a stream and reset it when it is loaded again
    // 0 => stream uninitialized, 1 => good stream, 2 => discontinuity detected, position needs a resync.
    private int discontinuityState;

    /*
     * Audio latency
     */

    // Cache the user defined latency
    private long deviceDelayUs;

    // How many latency samples to use in a moving average
    private static final int MAX_LATENCY_SAMPLES = 10;
    // Circular buffer of latency samples
    private final long[] latencySamples;
    // The current average of latency samples
    private long latencyAverage;
    // Number of samples in the circular buffer
    private int latencySampleCount;
    // Next available index in the latency samples
    private int latencyIndex;
    // Latest timestamp when the latency was updated
    private long lastLatencyUpdateUs;

    /**
     * Set only in configure and used as a divisor in getWrittenFramesPerChannel, so configure must
     * run before any buffer is handled.
     */
    private int channelCount;

    public Audio360Sink(SpatDecoderQueue queue, ChannelMap channelMap, double latency) {
        spatDecoderQueue = queue;
        this.channelMap = channelMap;

        startPositionUs = 0;
        discontinuityState = 0;

        latencySamples = new long[MAX_LATENCY_SAMPLES];
        // The latency argument is in milliseconds, so 40.5 becomes 40500 microseconds.
        deviceDelayUs = millisToUs(latency);
    }

    /*
     * Utility functions
     */
    private long samplesToUs(long samples) {
        // 96000 samples at 48000 Hz give 96000 * 1000000 / 48000 = 2000000 microseconds.
        return samples * 1000000 / SAMPLE_RATE;
    }

    private long getDequeuedPositionUs() {
        return samplesToUs(spatDecoderQueue.getNumSamplesDequeuedPerChannel().longValue());
    }

    private long getWrittenFramesPerChannel() {
        // Each 16-bit sample takes two bytes, so 3840 bytes of stereo give 3840 / 2 / 2 = 960
        // frames, or 20000 microseconds.
        return writtenBytes / channelCount / (Short.SIZE / 8);
    }

    private boolean isStarted() {
        return discontinuityState != 0;
    }

    /**
     * Samples the offset between queue position and the system clock so position can be
     * extrapolated smoothly between queue updates.
     */
    private void updateLatencyAverage() {
        long playbackPositionUs = getDequeuedPositionUs();
        // Skip the update while nothing of the queued stream has been dequeued yet.
        if (playbackPositionUs == 0) {
            return;
        }

        long currentSystemTimeUs = System.nanoTime() / 1000;
        // Rate limit the updates to ~30HZ
        if (currentSystemTimeUs - lastLatencyUpdateUs >= 30000) {
            // A position of 1000000 us seen at system time 5000000 us stores -4000000; adding it
            // to a later system time of 5100000 yields 1100000.
            latencySamples[latencyIndex] = playbackPositionUs - currentSystemTimeUs;

            latencyIndex = (latencyIndex + 1) % MAX_LATENCY_SAMPLES;
            if (latencySampleCount < MAX_LATENCY_SAMPLES) {
                latencySampleCount++;
            }
            lastLatencyUpdateUs = currentSystemTimeUs;

            // Recompute an average
            latencyAverage = 0;
            // Each sample is divided before summing, which avoids overflow; only the filled
            // entries count until the ring holds all ten.
            for (int i = 0; i < latencySampleCount; ++i) {
                latencyAverage += latencySamples[i] / latencySampleCount;
            }
        }
    }

    private long millisToUs(double ms) {
        return (long) (ms * 1000);
    }

    private void resetLatencyState() {
        latencyAverage = 0;
        latencySampleCount = 0;
        latencyIndex = 0;
        lastLatencyUpdateUs = 0;
    }

    /*
     * AudioSink interface
     */

    @Override
    public void configure(Format inputFormat, int specifiedBufferSize, int[] outputChannels) throws AudioSink.ConfigurationException {
        // getFormatSupport accepts more than this, so formats it allows can still fail here.
        if (inputFormat.pcmEncoding != C.ENCODING_PCM_16BIT) {
            throw new ConfigurationException("Incompatible bit depth", inputFormat);
        }
        if (inputFormat.sampleRate != SAMPLE_RATE) {
            throw new ConfigurationException("Incompatible sample rate", inputFormat);
        }

        int expectedChannelCount = Audio360.getNumChannelsForMap(channelMap);
        if (expectedChannelCount != inputFormat.channelCount) {
            throw new ConfigurationException("Incorrect number of channels for defined ChannelMap. The stream has " + inputFormat.channelCount + " channels, expected " + expectedChannelCount + " channels.", inputFormat);
        }

        channelCount = inputFormat.channelCount;

        // Any previously queued audio and position anchor are discarded when the format changes.
        reset();        
    }

    @Override
    public void disableTunneling() {}

    @Override
    public void enableTunnelingV21() {}

    @Override
    public void experimentalFlushWithoutAudioTrackRelease() {}

    @Override
    public void flush() {
        reset();
    }

    @Override
    public AudioAttributes getAudioAttributes() {
        return null;
    }

    @Override
    public long getCurrentPositionUs(boolean sourceEnded) {
        // Before the first non-empty buffer there is no start anchor to report against.
        if (!isStarted()) {
            return AudioSink.CURRENT_POSITION_NOT_SET;
        }

        if (spatDecoderQueue.getPlayState() == PlayState.PLAYING) {
            updateLatencyAverage();
        }

        long localTimeUs = System.nanoTime() / 1000;
        // Falls back to the queue's dequeued count until at least one latency sample exists, which
        // needs the queue to be playing and to have dequeued something.
        long currentPositionUs = latencySampleCount == 0 ? getDequeuedPositionUs() : localTimeUs + latencyAverage;
        // Subtract the device delay while the source has not ended
        if (!sourceEnded) {
            currentPositionUs -= deviceDelayUs;
        }
        // Positions are relative to the stream, so the anchor from the first buffer is added back.
        return startPositionUs + currentPositionUs;
    }

    @Override
    public int getFormatSupport(Format format) {
        // Any linear PCM with at most 18 channels passes here; bit depth, rate and channel map are
        // only checked in configure.
        if (format.channelCount > 18 || !Util.isEncodingLinearPcm(format.pcmEncoding)) {
            return AudioSink.SINK_FORMAT_UNSUPPORTED;
        }
        return AudioSink.SINK_FORMAT_SUPPORTED_DIRECTLY;
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return PlaybackParameters.DEFAULT;
    }

    @Override
    public boolean getSkipSilenceEnabled() {
        return false;
    }

    @Override
    public boolean handleBuffer(ByteBuffer buffer, long presentationTimeUs, int encodedAccessUnitCount) {
        if (!buffer.hasRemaining()) {
            return true;
        }
        // The first non-empty buffer sets the anchor, clamping negative timestamps to zero.
        if (discontinuityState == 0) {
            startPositionUs = Math.max(0, presentationTimeUs);
            discontinuityState = 1;
        } else {
            long expectedPositionUs = startPositionUs + samplesToUs(getWrittenFramesPerChannel());
            // Drift above 200 ms counts as a discontinuity; smaller jitter is ignored.
            if (discontinuityState == 1 && Math.abs(expectedPositionUs - presentationTimeUs) > 200000) {
                Log.e("Audio360Sink", "Discontinuity detected [expected " + expectedPositionUs + ", got " + presentationTimeUs + "]");
                discontinuityState = 2;
            }
            if (discontinuityState == 2) {
                // Adjust startPositionUs to reflect the new buffer.
                startPositionUs += presentationTimeUs - expectedPositionUs;
                discontinuityState = 1;
                if (listener != null) {
                    listener.onPositionDiscontinuity();
                }
            }
        }

        // This is the sample count across all channels, two bytes each, not a per-channel frame
        // count.
        int numSamplesEnqueued = buffer.remaining() / 2;
        // Returning false without consuming the buffer makes the caller offer the same buffer
        // again once the queue has room.
        if (spatDecoderQueue.getFreeSpaceInQueue(channelMap) >= numSamplesEnqueued) {
            writtenBytes += buffer.remaining();
            spatDecoderQueue.enqueueDataInt16(buffer, numSamplesEnqueued, channelMap);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void handleDiscontinuity() {
        // Force a resync of position offset
        if (discontinuityState == 1) {
            discontinuityState = 2;
        }
    }

    @Override
    public boolean hasPendingData() {
        // The queue is empty only when its free space equals its full size.
        return spatDecoderQueue.getFreeSpaceInQueue(channelMap) != spatDecoderQueue.getQueueSize(channelMap);
    }

    @Override
    public boolean isEnded() {
        // End of stream must be flagged by playToEndOfStream and the queue drained before this
        // reports ended.
        return spatDecoderQueue.getEndOfStreamStatus() && !hasPendingData();
    }

    @Override
    public void pause() {
        spatDecoderQueue.pause();
        // Latency samples are tied to the system clock, which keeps running while paused, so they
        // are dropped and rebuilt after resuming.
        resetLatencyState();
    }

    @Override
    public void play() {
        spatDecoderQueue.play();
    }

    @Override
    public void playToEndOfStream() {
        spatDecoderQueue.setEndOfStream(true);
    }

    @Override
    public void reset() {
        // Clears queued audio first so no old samples count toward the new stream's position.
        spatDecoderQueue.flushQueue();
        startPositionUs = 0;
        discontinuityState = 0;
        writtenBytes = 0;
        resetLatencyState();
    }

    @Override
    public void setAudioAttributes(AudioAttributes audioAttributes) {}

    @Override
    public void setAudioSessionId(int audioSessionId) {}

    @Override
    public void setAuxEffectInfo(AuxEffectInfo auxEffectInfo) {}

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {}

    @Override
    public void setPlayerId(PlayerId playerId) {
        p_2.a(this, playerId);
    }

    @Override
    public void setSkipSilenceEnabled(boolean skipSilenceEnabled) {}

    @Override
    public void setVolume(float volume) {
        spatDecoderQueue.setVolume(volume, 0);
    }

    @Override
    public boolean supportsFormat(Format format) {
        return getFormatSupport(format) != AudioSink.SINK_FORMAT_UNSUPPORTED;
    }
}
