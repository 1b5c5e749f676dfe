package com.belmeno.mgpa;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

/**
 * The performance SDK's service as the game sees it: start it, feed it game data, and get its JSON
 * messages through a callback.
 */
public interface IMGPAService {

    /**
     * Starts the SDK; appId and appKey are the game's ids.
     */
    void init(Context context, String appId, String appKey);

    /**
     * The callback that gets the SDK's JSON messages (type: VENDOR, PRE_DOWNLOAD_SERVICE,
     * RECODE_SCREEN_JSON).
     */
    void registerCallback(JsonCallback callback);

    void updateGameInfo(int key, String value);

    /**
     * key: a key code written in decimal.
     */
    void updateGameInfo(String key, String value);

    /**
     * Keys: key codes written in decimal.
     */
    void updateGameInfo(HashMap<String, String> data);

    interface JsonCallback {
        void onJsonMessage(String type, String json);
    }

    /**
     * The game's view wrapper that hands touch events to a listener the SDK registers.
     */
    interface TouchEventWrapper {
        void onTuringTouchListener(TouchEventListener listener);
    }

    interface TouchEventListener {
        boolean onTouch(TouchEventWrapper wrapper, View view, MotionEvent event);
    }
}
