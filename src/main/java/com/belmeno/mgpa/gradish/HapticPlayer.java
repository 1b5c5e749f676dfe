/*
 * Turns haptic JSON into a vibration waveform and plays it on the system Vibrator. create returns
 * an instance only for the Android type and a context that yields a Vibrator. play flattens the
 * events of all repeats, pauses included, into {duration, amplitude} segments and hands them to
 * the Vibrator in one call, cancelling what is still playing. playingUntil records when that
 * waveform should end, so isPlaying is a time check and stop resets it.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays haptic content. Type 1 plays on Android's Vibrator; type 2, the vendor haptic engine, is not
 * supported here. The content is JSON: {"Pattern":[{"Event":{"Type":"continuous"|"transient",
 * "RelativeTime":ms,"Duration":ms,"Parameters":{"Intensity":0..100}}}]}.
 */
public final class HapticPlayer {
    static final int TYPE_ANDROID = 1;
    /**
     * Duration in ms for a transient event that gives none.
     */
    private static final int TRANSIENT_DURATION = 20;

    private final Vibrator vibrator;
    /**
     * Uptime in ms at which the last waveform ends; 0 means nothing is playing.
     */
    private volatile long playingUntil = 0L;

    private HapticPlayer(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    public static boolean isSupported(int type) {
        if (type != TYPE_ANDROID) {
            return false;
        }
        Vibrator v = vibrator(AppUtil.getAppContext());
        // Uses the app context, so support is checked without a caller's context; a device without
        // a vibrator answers false.
        return v != null && v.hasVibrator();
    }

    /**
     * Null for a type this device cannot play.
     */
    public static HapticPlayer create(Context context, int type) {
        Vibrator v = type == TYPE_ANDROID ? vibrator(context) : null;
        return v == null ? null : new HapticPlayer(v);
    }

    private static Vibrator vibrator(Context context) {
        return context == null ? null : (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Plays the content repeat times, interval ms apart, amplitude (1..255) scaled by each event's
     * intensity.
     */
    public void play(String content, int repeat, int interval, int amplitude) {
        List<long[]> segments = new ArrayList<>(); // {duration, amplitude}
        try {
            JSONArray pattern = new JSONObject(content).getJSONArray("Pattern");
            for (int r = 0; r < repeat; r++) {
                // Time restarts at 0 for each repeat, so RelativeTime counts from the start of its
                // own repeat.
                long time = 0;
                for (int i = 0; i < pattern.length(); i++) {
                    JSONObject event = pattern.getJSONObject(i).getJSONObject("Event");
                    // An event without RelativeTime starts where the previous one ended.
                    long start = event.optLong("RelativeTime", time);
                    long duration = "transient".equals(event.optString("Type"))
                            ? event.optLong("Duration", TRANSIENT_DURATION) : event.optLong("Duration", 0);
                    int intensity = event.optJSONObject("Parameters") == null ? 100
                            : event.getJSONObject("Parameters").optInt("Intensity", 100);
                    // A gap before the event becomes a silent segment: time 30 and RelativeTime
                    // 100 add {70, 0}. An event that starts before the current time is played from
                    // the current time instead.
                    if (start > time) {
                        segments.add(new long[]{start - time, 0});
                        time = start;
                    }
                    if (duration > 0) {
                        // Intensity is clamped to 0..100 and scales amplitude, and the result is
                        // clamped to 1..255: amplitude 200 with intensity 50 gives 100, with 150
                        // gives 200, and amplitude 1 with intensity 10 gives 0, raised to 1.
                        long amp = Math.max(1, Math.min(255, amplitude * Math.min(100, Math.max(0, intensity)) / 100));
                        segments.add(new long[]{duration, amp});
                        time += duration;
                    }
                }
                // The interval pause goes between repeats only, not after the last one.
                if (r < repeat - 1) {
                    segments.add(new long[]{interval, 0});
                }
            }
        } catch (Exception e) {
            // Any parse error drops the whole content: nothing new plays and the current vibration
            // goes on.
            LogUtil.error("HapticPlayer: haptic content is not valid, ple check!", e);
            return;
        }
        // repeat 0, or a pattern of only zero-duration events with no gaps, leaves nothing to
        // play.
        if (segments.isEmpty()) {
            return;
        }
        // Slot 0 stays 0, so the waveform starts with a zero-length off period, the delay that
        // Vibrator patterns begin with.
        long[] timings = new long[segments.size() + 1];
        int[] amplitudes = new int[segments.size() + 1];
        long total = 0;
        for (int i = 0; i < segments.size(); i++) {
            timings[i + 1] = segments.get(i)[0];
            amplitudes[i + 1] = (int) segments.get(i)[1];
            total += timings[i + 1];
        }
        vibrator.cancel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Repeat index -1 plays the waveform once.
            vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1));
        } else {
            // Before API 26 only the timings are passed, so amplitudes are not used.
            vibrator.vibrate(timings, -1);
        }
        // total is the sum of every segment, pauses included.
        playingUntil = SystemClock.uptimeMillis() + total;
    }

    public void stop() {
        playingUntil = 0L;
        vibrator.cancel();
    }

    public boolean isPlaying() {
        return SystemClock.uptimeMillis() < playingUntil;
    }
}
