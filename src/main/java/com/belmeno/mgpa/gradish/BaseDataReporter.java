/*
 * Averages float arrays and times state changes: recordStateChange reports a switch away from the
 * current CloudConfig state through DataUploader and restarts the state timer. The two public
 * report methods throw in this class.
 */
package com.belmeno.mgpa.gradish;

public class BaseDataReporter {
    private static final String tag = Constants.TAG;

    /**
     * Divides by the array length, so an empty array gives 0/0, which is NaN for float.
     */
    protected float average(float[] array) {
        float sum = 0;
        for (float f : array) {
            sum = sum + f;
        }
        return sum / array.length;
    }

    public void reportString(int k, String v) {
        throw new NullPointerException();
    }

    public void reportFloats(int k, float[] v) {
        throw new NullPointerException();
    }

    protected void recordStateChange(String newState) {
        long currentMs = System.currentTimeMillis();
        // When the current state is "-1", only the start time is set and nothing is reported. A
        // call with the same state returns before the timer is touched, so the timer keeps
        // running.
        if (CloudConfig.currentState.compareTo("-1") == 0) {
            CloudConfig.setStateStartTime(currentMs);
            return;
        }

        if (CloudConfig.currentState.compareTo(newState) == 0) {
            return;
        }

        DataUploader.reportStateChange(newState, CloudConfig.currentState);

        CloudConfig.setStateStartTime(currentMs);
    }
}
