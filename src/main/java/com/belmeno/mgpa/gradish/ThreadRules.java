package com.belmeno.mgpa.gradish;

/**
 * Game data keys about thread rules; the value is the key code the game sends.
 */
public enum ThreadRules {
    THREAD_MATCH_RULES(EventType.THREAD_MATCH_RULES.getKey());

    private final int value;

    ThreadRules(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
