package com.belmeno.mgpa.gradish;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The latest frame interpolation and super resolution messages from the vendor, kept for the game
 * to poll.
 */
public final class VendorQueues {
    public static final Queue<String> frameInterpolationQueue = new ConcurrentLinkedQueue<>();
    public static final Queue<String> superResolutionQueue = new ConcurrentLinkedQueue<>();
}
