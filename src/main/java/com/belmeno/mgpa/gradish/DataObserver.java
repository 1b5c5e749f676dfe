package com.belmeno.mgpa.gradish;

import java.util.HashMap;

/**
 * Receives the game data MessageSender dispatches: one key/value, one float series, or a map whose
 * keys are decimal key codes.
 */
public interface DataObserver {
    void onData(int key, String value);

    void onFloatData(int key, float[] values);

    void onMapData(HashMap<String, String> data);
}
