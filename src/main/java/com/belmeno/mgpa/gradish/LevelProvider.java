package com.belmeno.mgpa.gradish;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Numbers the CPU/GPU level commands the game sends: each one gets the next command id.
 */
public final class LevelProvider {
    private static final AtomicInteger commandId = new AtomicInteger(0);

    public static int getCommandId() {
        return commandId.incrementAndGet();
    }

    public static int getLevel() {
        return getCommandId();
    }
}
