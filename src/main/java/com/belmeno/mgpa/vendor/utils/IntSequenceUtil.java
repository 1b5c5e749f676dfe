/*
 * Holds the fixed sequence 1 to 8 and returns a leading slice of it or a decremented index.
 */
package com.belmeno.mgpa.vendor.utils;

public final class IntSequenceUtil {

    public static final int[] sequence = {1, 2, 3, 4, 5, 6, 7, 8};

    public static int previousIndex(int i) {
        if (i == 0) {
            // Throwing null raises a NullPointerException, so index 0 has no predecessor.
            throw null;
        }
        return i - 1;
    }

    public static int[] copyPrefix(int length) {
        int[] result = new int[length];
        // copyPrefix(3) returns {1, 2, 3}; a length above 8 makes arraycopy throw.
        System.arraycopy(sequence, 0, result, 0, length);
        return result;
    }
}
