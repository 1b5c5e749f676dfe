/*
 * Exercises HapticPlayerManager against Robolectric's vibrator shadow, reading back the timing
 * array each play hands to the vibrator. setUp clears the singleton by reflection so each test
 * builds a fresh manager. One test enables the android player through the cloud config, then plays
 * a pattern, a file and JSON. The other checks which player is chosen, and what support is
 * reported, without that switch or without a vibrator.
 */
package com.belmeno.mgpa.gradish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.belmeno.mgpa.toolkit.util.AppUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/** Haptic playback on Android's vibrator (B20). */
@RunWith(RobolectricTestRunner.class)
public class HapticPlayerManagerTest {
    /**
     * One continuous event of 100 ms at intensity 50 starting at time 0, then a transient event at
     * 150 ms.
     */
    static final String HAPTIC = "{\"Pattern\":[{\"Event\":{\"Type\":\"continuous\",\"RelativeTime\":0,\"Duration\":100,"
            + "\"Parameters\":{\"Intensity\":50}}},{\"Event\":{\"Type\":\"transient\",\"RelativeTime\":150}}]}";
    private Vibrator vibrator;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        // Without this, getInstance would return the manager built by an earlier test.
        SdkTestSupport.set(HapticPlayerManager.class, "instance", null);
        vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    // B20: the cloud config enables the android player at the SDK's start; patterns, files and
    // json play on the vibrator.
    @Test
    public void androidPlayerPlaysPatternFileAndJson() throws Exception {
        AppUtil.init(RuntimeEnvironment.getApplication());
        new CloudConfigParser().parse("{\"switches\":{\"androidHaptic\":true}}");
        SdkTestSupport.start();
        HapticPlayerManager haptics = HapticPlayerManager.getInstance();
        assertEquals(3, haptics.getPlayerSupport());
        assertEquals(3, haptics.getAvailablePlayerType());
        assertEquals(-1, haptics.getPlayState());

        // "/none" names no file, so the embedded json supplies the pattern.
        haptics.playPattern("{\"json\":" + JSONObject.quote(HAPTIC) + ",\"loop\":2,\"interval\":80,\"amplitude\":200,\"path\":\"/none\"}");
        // 100 ms at half amplitude, 50 ms pause, a 20 ms tick; 80 ms between the two loops
        assertArrayEquals(new long[]{0, 100, 50, 20, 80, 100, 50, 20}, shadowOf(vibrator).getPattern());
        assertEquals(1, haptics.getPlayState());
        // The two loops take 0+100+50+20+80+100+50+20 = 420 ms, so after 500 ms the play has
        // ended.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertEquals(-1, haptics.getPlayState());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tap.json");
        try (FileWriter w = new FileWriter(file)) {
            w.write(HAPTIC);
        }
        // The file holds HAPTIC alone, so it plays a single loop.
        haptics.playFile(file.getPath());
        assertArrayEquals(new long[]{0, 100, 50, 20}, shadowOf(vibrator).getPattern());
        assertEquals(1, haptics.getPlayState());
        haptics.stop();
        assertEquals(-1, haptics.getPlayState());
        assertTrue(shadowOf(vibrator).isCancelled());

        // With no RelativeTime the event starts at 0, giving {0, 30}.
        haptics.playJson("{\"Pattern\":[{\"Event\":{\"Type\":\"continuous\",\"Duration\":30}}]}");
        assertArrayEquals(new long[]{0, 30}, shadowOf(vibrator).getPattern());
        // Unparseable JSON plays nothing, so the previous pattern stays on the shadow.
        haptics.playJson("not json");
        assertArrayEquals(new long[]{0, 30}, shadowOf(vibrator).getPattern());
    }

    // B20: no player is active until the cloud config enables one; the standard engine is not
    // supported here; without a vibrator nothing is supported.
    @Test
    public void selectionAndSupport() {
        AppUtil.init(RuntimeEnvironment.getApplication());
        HapticPlayerManager haptics = HapticPlayerManager.getInstance();
        haptics.initPlayers();
        // No player is active before the cloud config enables one, so state and type are 0 and
        // playJson does not vibrate.
        assertEquals(0, haptics.getPlayState());
        assertEquals(0, haptics.getAvailablePlayerType());
        haptics.playJson(HAPTIC);
        assertFalse(shadowOf(vibrator).isVibrating());
        haptics.selectPlayer(false); // falls back to the android player
        assertEquals(-1, haptics.getPlayState());
        // Preferring the standard engine still leaves type 0, since that engine is not supported
        // here.
        CloudConfig.standardHapticFirst = true;
        assertEquals(0, haptics.getAvailablePlayerType());
        CloudConfig.androidHapticEnabled = true;
        // With the android switch on but no vibrator, the type becomes -1 and support 0.
        shadowOf(vibrator).setHasVibrator(false);
        assertEquals(-1, haptics.getAvailablePlayerType());
        assertEquals(0, haptics.getPlayerSupport());
    }
}
