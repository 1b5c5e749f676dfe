/*
 * Holds one process-wide manager that picks a single haptic player and forwards playback requests
 * to it. initPlayers must run first. It creates the standard player (type 2) only when the device
 * supports it, creates the android player in both cases, and chooses the active player from
 * CloudConfig flags. Until a player is active, every play and stop call does nothing and
 * getPlayState reports 0. Pattern strings are parsed as JSON and file paths are read to text; both
 * routes end in playJsonWithOptions, which clamps the options before calling the active player.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class HapticPlayerManager {
    /**
     * Default and minimum interval are equal, so the default interval is never raised by the clamp
     * in playJsonWithOptions.
     */
    private static final int PLAY_INTERVAL_DEFAULT = 50;
    private static final int PLAY_INTERVAL_MIN = 50;
    private static final int PLAY_AMPLITUDE_DEFAULT = 255;

    private HapticPlayer standardPlayer = null;
    private HapticPlayer androidPlayer = null;
    private HapticPlayer activePlayer = null;

    /**
     * volatile lets the double-checked locking in getInstance see a fully constructed instance
     * without taking the lock on every call.
     */
    private static volatile HapticPlayerManager instance;

    private HapticPlayerManager() {
    }


    public static HapticPlayerManager getInstance() {
        if (instance == null) {
            synchronized (HapticPlayerManager.class) {
                // Second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new HapticPlayerManager();
                }
            }
        }
        return instance;
    }

    public synchronized void initPlayers() {
        // player type 2: standard haptic player, 1: android haptic player
        if (HapticPlayer.isSupported(2)) {
            LogUtil.debug("this device support standard haptic player!");
            this.standardPlayer = HapticPlayer.create(AppUtil.getAppContext(), 2);
            this.androidPlayer = HapticPlayer.create(AppUtil.getAppContext(), HapticPlayer.TYPE_ANDROID);
            // On a standard-capable device the standard-first flag wins over the android flag. If
            // neither flag is set, both players exist but activePlayer stays null, so only
            // selectPlayer can activate one.
            if (CloudConfig.isStandardHapticFirst()) {
                LogUtil.debug("cloud config enforce using standard haptic player first!");
                this.activePlayer = this.standardPlayer;
            } else if (CloudConfig.isAndroidHapticEnabled()) {
                LogUtil.debug("cloud config enforce using android haptic player first!");
                this.activePlayer = this.androidPlayer;
            } else {
                LogUtil.print("haptic feature is not open in cloud config, ple call the team if need!");
            }
        } else {
            LogUtil.debug("this device don't support standard haptic player!");
            this.androidPlayer = HapticPlayer.create(AppUtil.getAppContext(), HapticPlayer.TYPE_ANDROID);
            if (CloudConfig.isAndroidHapticEnabled()) {
                LogUtil.debug("cloud config enable using android haptic player!");
                this.activePlayer = this.androidPlayer;
            } else {
                LogUtil.print("haptic feature is not open in cloud config, ple call the team if need!");
            }
        }
    }

    public void stop() {
        if (this.activePlayer != null) {
            this.activePlayer.stop();
        }
    }

    public void playPattern(String patternStr) {
        if (this.activePlayer != null) {
            try {
                JSONObject patternJson = new JSONObject(patternStr);
                // For example, {"path":"a.he","loop":0} gives repeat 0, amplitude 255 and interval
                // 50; playJsonWithOptions later raises repeat to 1.
                int repeat = patternJson.optInt("loop", 1);
                int amplitude = patternJson.optInt("amplitude", PLAY_AMPLITUDE_DEFAULT);
                int interval = patternJson.optInt("interval", PLAY_INTERVAL_DEFAULT);
                // "json" takes precedence over "path"; an object with neither key plays nothing
                // and logs nothing.
                if (patternJson.has("json")) {
                    String hapticContent = patternJson.getString("json");
                    playJsonWithOptions(hapticContent, repeat, interval, amplitude);
                    return;
                }

                if (patternJson.has("path")) {
                    String hapticPath = patternJson.getString("path");
                    playFileWithOptions(hapticPath, repeat, interval, amplitude);
                }
            } catch (JSONException e) {
                LogUtil.error("playPattern: value parse to json exception, ple check!", e);
            } catch (Exception e) {
                LogUtil.error("playPattern: run exception, ple check!", e);
            }
        }
    }

    public void playFile(String filePath) {
        playFileWithOptions(filePath, 1, PLAY_INTERVAL_DEFAULT, PLAY_AMPLITUDE_DEFAULT);
    }

    public void playJson(String hapticContent) {
        playJsonWithOptions(hapticContent, 1, PLAY_INTERVAL_DEFAULT, PLAY_AMPLITUDE_DEFAULT);
    }

    public void playFileWithOptions(String filePath, int repeat, int interval, int amplitude) {
        if (this.activePlayer != null) {
            try {
                // The whole file is read as text and passed on unchanged as haptic JSON; read
                // failures are logged by the catch below.
                String hapticContent = FileUtil.readFile(filePath);
                playJsonWithOptions(hapticContent, repeat, interval, amplitude);
            } catch (Exception e) {
                LogUtil.error("HapticPlay: play file exception, ple check!", e);
            }
        }
    }

    public void playJsonWithOptions(String hapticContent, int repeat, int interval, int amplitude) {
        // to avoid invalid value
        if (repeat < 1) {
            repeat = 1;
        }
        if (interval < PLAY_INTERVAL_MIN) {
            interval = PLAY_INTERVAL_MIN;
        }
        if (amplitude <= 0 || amplitude > 255) {
            amplitude = PLAY_AMPLITUDE_DEFAULT;
        }

        if (this.activePlayer != null) {
            this.activePlayer.play(hapticContent, repeat, interval, amplitude);
        }
    }

    /**
     * true switches to the android player, or leaves the current player if there is none; false
     * prefers the standard player and falls back to android. If neither player exists, the current
     * player is left unchanged.
     */
    public void selectPlayer(boolean isAndroidPlayer) {
        HapticPlayer newPlayer = null;
        if (isAndroidPlayer) {
            newPlayer = this.androidPlayer;
            if (newPlayer == null) {
                LogUtil.debug("android haptic player is null! maybe cloud config is not open!");
                return;
            }
        } else {
            if (this.standardPlayer != null) {
                newPlayer = this.standardPlayer;
            } else if (this.androidPlayer != null) {
                newPlayer = this.androidPlayer;
            } else {
                return;
            }
        }

        this.activePlayer = newPlayer;
    }

    /**
     * Reports device capability only: 1 if standard is supported, 3 if only android is supported,
     * 0 for neither. It ignores cloud config and whether initPlayers ran.
     */
    public int getPlayerSupport() {
        if (HapticPlayer.isSupported(2)) {
            return 1;
        }
        if (HapticPlayer.isSupported(HapticPlayer.TYPE_ANDROID)) {
            return 3;
        }
        return 0;
    }

    public int getAvailablePlayerType() {
        // If the standard-first flag is set but the device lacks standard support, the check falls
        // through to the android flag.
        if (CloudConfig.isStandardHapticFirst() && HapticPlayer.isSupported(2)) {
            return 1;
        }
        if (CloudConfig.isAndroidHapticEnabled()) {
            // -1 means cloud config enables android haptics but the device does not support them;
            // 0 means no flag applies.
            return HapticPlayer.isSupported(HapticPlayer.TYPE_ANDROID) ? 3 : -1;
        }
        return 0;
    }

    public int getPlayState() {
        if (this.activePlayer != null) {
            // 1 means playing, -1 means an active player that is idle; the 0 below means no active
            // player.
            return this.activePlayer.isPlaying() ? 1 : -1;
        } else {
            return 0;
        }
    }
}
