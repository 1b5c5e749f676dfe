/*
 * Defines static dispatch entry points, each taking an AnalyticsListener, an event time and values
 * for one kind of playback, loading, decoder, audio, video or DRM event. dispatchEventsChanged is
 * the one exception: it takes a Player and an Events set instead of an event time. Every method
 * body is empty, so a call returns at once. It never invokes the listener, reads its arguments,
 * validates them or throws, even when given null. The methods share no state and need no call
 * order. The class has no fields and declares no constructor, and it is only ever used through its
 * static members.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.IOException;
import java.util.List;

/**
 * The class is abstract and has only static members, so callers never need an instance; a subclass
 * would inherit nothing but these static methods.
 */
public abstract class AnalyticsListenerDispatch {
    /**
     * Returns at once; neither the listener nor time is touched, so passing null for either causes
     * no error.
     */
    public static void dispatchEmptyEvent(AnalyticsListener listener, AnalyticsListener.EventTime time) {}

    /**
     * The VideoSize argument is ignored, and no video-size callback reaches the listener through
     * this method.
     */
    public static void dispatchVideoSize(AnalyticsListener listener, AnalyticsListener.EventTime time, VideoSize size) {}

    /**
     * Takes no event-specific data beyond the time, and does nothing with the time either.
     */
    public static void dispatchDrmSessionAcquired(AnalyticsListener listener, AnalyticsListener.EventTime time) {}

    /**
     * Any float is accepted, including negative values or NaN, because nothing checks or forwards
     * the volume.
     */
    public static void dispatchVolumeChanged(AnalyticsListener listener, AnalyticsListener.EventTime time, float volume) {}

    /**
     * This is a generic int carrier, and the value is dropped, so what the int means is left
     * entirely to the caller.
     */
    public static void dispatchIntEvent(AnalyticsListener listener, AnalyticsListener.EventTime time, int i) {}

    /**
     * The exception is neither rethrown nor logged; the call completes normally whatever is
     * passed.
     */
    public static void dispatchDrmError(AnalyticsListener listener, AnalyticsListener.EventTime time, Exception e) {}

    public static void dispatchIdle(AnalyticsListener listener, AnalyticsListener.EventTime time) {}

    /**
     * droppedFrames and elapsedMs are not combined into a rate or checked, so a zero or negative
     * count passes through unnoticed.
     */
    public static void dispatchDroppedFrames(AnalyticsListener listener, AnalyticsListener.EventTime time, int droppedFrames, long elapsedMs) {}

    /**
     * Both the Player and the Events set are ignored, so no per-event iteration happens here.
     */
    public static void dispatchEventsChanged(AnalyticsListener listener, Player player, AnalyticsListener.Events events) {}

    /**
     * This has the same parameters as dispatchLoadingChanged and dispatchBooleanChanged, and all
     * three bodies are empty, so choosing one over another changes nothing.
     */
    public static void dispatchIsLoadingChanged(AnalyticsListener listener, AnalyticsListener.EventTime time, boolean isLoading) {}

    public static void dispatchBooleanChanged(AnalyticsListener listener, AnalyticsListener.EventTime time, boolean z) {}

    /**
     * The LoadEventInfo and MediaLoadData pair is accepted but not read; the other load methods
     * treat the pair the same way.
     */
    public static void dispatchLoadCanceled(AnalyticsListener listener, AnalyticsListener.EventTime time, LoadEventInfo info,
            MediaLoadData data) {}

    public static void dispatchLoadCompleted(AnalyticsListener listener, AnalyticsListener.EventTime time, LoadEventInfo info,
            MediaLoadData data) {}

    /**
     * The IOException and wasCanceled are ignored, so the method completes normally whatever their
     * values, and the error is not propagated.
     */
    public static void dispatchLoadError(AnalyticsListener listener, AnalyticsListener.EventTime time, LoadEventInfo info,
            MediaLoadData data, IOException e, boolean wasCanceled) {}

    public static void dispatchLoadStarted(AnalyticsListener listener, AnalyticsListener.EventTime time, LoadEventInfo info,
            MediaLoadData data) {}

    public static void dispatchLoadingChanged(AnalyticsListener listener, AnalyticsListener.EventTime time, boolean isLoading) {}

    /**
     * This is a generic long carrier; no unit or range is applied to the value.
     */
    public static void dispatchLongEvent(AnalyticsListener listener, AnalyticsListener.EventTime time, long l) {}

    /**
     * reason is a raw int with no check against a set of allowed constants, and the MediaItem may
     * be null.
     */
    public static void dispatchMediaItemChanged(AnalyticsListener listener, AnalyticsListener.EventTime time, MediaItem item, int reason) {}

    public static void dispatchMediaMetadata(AnalyticsListener listener, AnalyticsListener.EventTime time, MediaMetadata metadata) {}

    public static void dispatchMetadata(AnalyticsListener listener, AnalyticsListener.EventTime time, Metadata metadata) {}

    /**
     * playWhenReady and reason are dropped; the same holds for dispatchPlayerStateChanged, which
     * pairs the boolean with a playback state instead.
     */
    public static void dispatchPlayWhenReadyChanged(AnalyticsListener listener, AnalyticsListener.EventTime time, boolean playWhenReady, int reason) {}

    public static void dispatchPlaybackParameters(AnalyticsListener listener, AnalyticsListener.EventTime time, PlaybackParameters parameters) {}

    public static void dispatchPlaybackStateChanged(AnalyticsListener listener, AnalyticsListener.EventTime time, int state) {}

    public static void dispatchPlaybackSuppression(AnalyticsListener listener, AnalyticsListener.EventTime time, int playbackSuppressionReason) {}

    /**
     * Like dispatchPlayerErrorChanged, this accepts a PlaybackException, which may be null, and
     * does not report it anywhere.
     */
    public static void dispatchPlayerError(AnalyticsListener listener, AnalyticsListener.EventTime time, PlaybackException e) {}

    public static void dispatchPlayerErrorChanged(AnalyticsListener listener, AnalyticsListener.EventTime time, PlaybackException e) {}

    public static void dispatchReleased(AnalyticsListener listener, AnalyticsListener.EventTime time) {}

    public static void dispatchPlayerStateChanged(AnalyticsListener listener, AnalyticsListener.EventTime time, boolean playWhenReady, int playbackState) {}

    public static void dispatchAudioAttributes(AnalyticsListener listener, AnalyticsListener.EventTime time, AudioAttributes attributes) {}

    public static void dispatchStaticMetadata(AnalyticsListener listener, AnalyticsListener.EventTime time, MediaMetadata metadata) {}

    public static void dispatchAudioError(AnalyticsListener listener, AnalyticsListener.EventTime time, Exception e) {}

    public static void dispatchDiscontinuity(AnalyticsListener listener, AnalyticsListener.EventTime time, int reason) {}

    public static void dispatchAudioDecoderInitialized(AnalyticsListener listener, AnalyticsListener.EventTime time, String decoderName, long initializationDurationMs) {}

    /**
     * Neither PositionInfo is compared with the other, so no position delta is computed from
     * oldPosition and newPosition.
     */
    public static void dispatchPositionDiscontinuity(AnalyticsListener listener, AnalyticsListener.EventTime time, Player.PositionInfo oldPosition,
            Player.PositionInfo newPosition, int reason) {}

    /**
     * This adds initializedTimestampMs to the shorter variant; both drop every argument, so
     * swapping one call for the other has no effect.
     */
    public static void dispatchAudioDecoderInitializedFull(AnalyticsListener listener, AnalyticsListener.EventTime time, String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

    /**
     * output is typed Object, so any value fits, null included, and it is never inspected or cast.
     */
    public static void dispatchRenderedFirstFrame(AnalyticsListener listener, AnalyticsListener.EventTime time, Object output, long renderTimeMs) {}

    public static void dispatchAudioDecoderReleased(AnalyticsListener listener, AnalyticsListener.EventTime time, String decoderName) {}

    public static void dispatchRepeatModeChanged(AnalyticsListener listener, AnalyticsListener.EventTime time, int repeatMode) {}

    public static void dispatchAudioDisabled(AnalyticsListener listener, AnalyticsListener.EventTime time, DecoderCounters counters) {}

    public static void dispatchSeekBackIncrement(AnalyticsListener listener, AnalyticsListener.EventTime time, long seekBackIncrementMs) {}

    public static void dispatchAudioEnabled(AnalyticsListener listener, AnalyticsListener.EventTime time, DecoderCounters counters) {}

    public static void dispatchSeekForwardIncrement(AnalyticsListener listener, AnalyticsListener.EventTime time, long seekForwardIncrementMs) {}

    public static void dispatchAudioInputFormat(AnalyticsListener listener, AnalyticsListener.EventTime time, Format format) {}

    public static void dispatchSeekProcessed(AnalyticsListener listener, AnalyticsListener.EventTime time) {}

    /**
     * The Format and DecoderReuseEvaluation are not read, so no reuse decision is made or recorded
     * here.
     */
    public static void dispatchAudioDecoderReuse(AnalyticsListener listener, AnalyticsListener.EventTime time, Format format,
            DecoderReuseEvaluation evaluation) {}

    public static void dispatchSeekStarted(AnalyticsListener listener, AnalyticsListener.EventTime time) {}

    public static void dispatchAudioPositionAdvancing(AnalyticsListener listener, AnalyticsListener.EventTime time, long playoutStartSystemTimeMs) {}

    public static void dispatchShuffleModeChanged(AnalyticsListener listener, AnalyticsListener.EventTime time, boolean shuffleModeEnabled) {}

    public static void dispatchAudioSessionId(AnalyticsListener listener, AnalyticsListener.EventTime time, int audioSessionId) {}

    public static void dispatchSkipSilenceChanged(AnalyticsListener listener, AnalyticsListener.EventTime time, boolean skipSilenceEnabled) {}

    public static void dispatchExceptionEvent(AnalyticsListener listener, AnalyticsListener.EventTime time, Exception e) {}

    public static void dispatchSurfaceSize(AnalyticsListener listener, AnalyticsListener.EventTime time, int width, int height) {}

    /**
     * No arithmetic is done on bufferSize or the two long durations, so extreme values cannot
     * overflow in this method.
     */
    public static void dispatchAudioUnderrun(AnalyticsListener listener, AnalyticsListener.EventTime time, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {}

    public static void dispatchTimelineChanged(AnalyticsListener listener, AnalyticsListener.EventTime time, int reason) {}

    public static void dispatchAvailableCommands(AnalyticsListener listener, AnalyticsListener.EventTime time, Player.Commands commands) {}

    public static void dispatchTrackSelectionParameters(AnalyticsListener listener, AnalyticsListener.EventTime time,
            TrackSelectionParameters parameters) {}

    /**
     * No bitrate is derived from totalLoadTimeMs and totalBytesLoaded; bitrateEstimate is taken as
     * given and dropped along with them.
     */
    public static void dispatchBandwidthEstimate(AnalyticsListener listener, AnalyticsListener.EventTime time, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {}

    public static void dispatchTracksChanged(AnalyticsListener listener, AnalyticsListener.EventTime time, Tracks tracks) {}

    public static void dispatchCues(AnalyticsListener listener, AnalyticsListener.EventTime time, CueGroup group) {}

    public static void dispatchUpstreamDiscarded(AnalyticsListener listener, AnalyticsListener.EventTime time, MediaLoadData data) {}

    /**
     * The parameter uses the raw List type, so a list of any element type is accepted; no cast can
     * fail because the list is never read.
     */
    public static void dispatchCuesList(AnalyticsListener listener, AnalyticsListener.EventTime time, List list) {}

    public static void dispatchVideoError(AnalyticsListener listener, AnalyticsListener.EventTime time, Exception e) {}

    /**
     * This is the track-type form of dispatchAudioDisabled and dispatchVideoDisabled; trackType is
     * not checked, and the counters are left unread.
     */
    public static void dispatchDecoderDisabled(AnalyticsListener listener, AnalyticsListener.EventTime time, int trackType, DecoderCounters counters) {}

    public static void dispatchVideoDecoderInitialized(AnalyticsListener listener, AnalyticsListener.EventTime time, String decoderName, long initializationDurationMs) {}

    public static void dispatchDecoderEnabled(AnalyticsListener listener, AnalyticsListener.EventTime time, int trackType, DecoderCounters counters) {}

    public static void dispatchVideoDecoderInitializedFull(AnalyticsListener listener, AnalyticsListener.EventTime time, String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

    /**
     * trackType, decoderName and initializationDurationMs are all ignored; a null name or a
     * negative duration is accepted.
     */
    public static void dispatchDecoderInitialized(AnalyticsListener listener, AnalyticsListener.EventTime time, int trackType, String decoderName, long initializationDurationMs) {}

    public static void dispatchVideoDecoderReleased(AnalyticsListener listener, AnalyticsListener.EventTime time, String decoderName) {}

    public static void dispatchDecoderInputFormat(AnalyticsListener listener, AnalyticsListener.EventTime time, int trackType, Format format) {}

    public static void dispatchVideoDisabled(AnalyticsListener listener, AnalyticsListener.EventTime time, DecoderCounters counters) {}

    public static void dispatchDeviceInfo(AnalyticsListener listener, AnalyticsListener.EventTime time, DeviceInfo info) {}

    public static void dispatchVideoEnabled(AnalyticsListener listener, AnalyticsListener.EventTime time, DecoderCounters counters) {}

    /**
     * volume and muted are not cross-checked, so a nonzero volume paired with muted true passes
     * without comment.
     */
    public static void dispatchDeviceVolumeChanged(AnalyticsListener listener, AnalyticsListener.EventTime time, int volume, boolean muted) {}

    /**
     * No average offset is computed from totalProcessingOffsetUs and frameCount, so a frameCount
     * of zero cannot cause a division error.
     */
    public static void dispatchVideoFrameProcessing(AnalyticsListener listener, AnalyticsListener.EventTime time, long totalProcessingOffsetUs, int frameCount) {}

    public static void dispatchDownstreamFormatChanged(AnalyticsListener listener, AnalyticsListener.EventTime time, MediaLoadData data) {}

    public static void dispatchVideoInputFormat(AnalyticsListener listener, AnalyticsListener.EventTime time, Format format) {}

    /**
     * dispatchBasicEvent, dispatchPlainEvent, dispatchIdle and dispatchEmptyEvent share one
     * signature and identical empty bodies.
     */
    public static void dispatchBasicEvent(AnalyticsListener listener, AnalyticsListener.EventTime time) {}

    public static void dispatchVideoDecoderReuse(AnalyticsListener listener, AnalyticsListener.EventTime time, Format format,
            DecoderReuseEvaluation evaluation) {}

    public static void dispatchPlainEvent(AnalyticsListener listener, AnalyticsListener.EventTime time) {}

    /**
     * No aspect ratio is computed from width, height and pixelWidthHeightRatio, and the rotation
     * degrees are not applied.
     */
    public static void dispatchVideoSizeChanged(AnalyticsListener listener, AnalyticsListener.EventTime time, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}
}
