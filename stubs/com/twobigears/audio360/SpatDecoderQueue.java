// Stand-in for the Audio360 engine's decoder queue (native engine, not served): an in-memory
// queue of 16-bit samples with a fixed capacity, a play state and an end-of-stream flag.
// dequeue(n) plays the engine's part and takes n samples per channel out of the queue.
package com.twobigears.audio360;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;

public class SpatDecoderQueue {
    private final int capacity;
    private final ArrayDeque<Short> queue = new ArrayDeque<>();
    private PlayState playState = PlayState.STOPPED;
    private boolean endOfStream;
    private long dequeuedPerChannel;
    private int channels = 1;
    private float volume = 1f;

    public SpatDecoderQueue(int capacitySamples) {
        this.capacity = capacitySamples;
    }

    public synchronized BigInteger getNumSamplesDequeuedPerChannel() {
        return BigInteger.valueOf(dequeuedPerChannel);
    }

    public synchronized PlayState getPlayState() {
        return playState;
    }

    public synchronized int getFreeSpaceInQueue(ChannelMap map) {
        return capacity - queue.size();
    }

    public int getQueueSize(ChannelMap map) {
        return capacity;
    }

    public synchronized int enqueueDataInt16(ByteBuffer buffer, int numSamples, ChannelMap map) {
        channels = map.channels;
        ByteBuffer b = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int n = Math.min(numSamples, capacity - queue.size());
        for (int i = 0; i < n; i++) {
            queue.add(b.getShort());
        }
        return n;
    }

    /** Takes up to n samples per channel out of the queue, as the engine does while playing. */
    public synchronized short[] dequeue(int samplesPerChannel) {
        int n = Math.min(samplesPerChannel * channels, queue.size());
        short[] out = new short[n];
        for (int i = 0; i < n; i++) {
            out[i] = (short) (queue.poll() * volume);
        }
        dequeuedPerChannel += n / channels;
        return out;
    }

    public synchronized boolean getEndOfStreamStatus() {
        return endOfStream;
    }

    public synchronized void pause() {
        playState = PlayState.PAUSED;
    }

    public synchronized void play() {
        playState = PlayState.PLAYING;
    }

    public synchronized void setEndOfStream(boolean endOfStream) {
        this.endOfStream = endOfStream;
    }

    public synchronized void flushQueue() {
        queue.clear();
        dequeuedPerChannel = 0;
        endOfStream = false;
    }

    public synchronized void setVolume(float volume, float rampTimeMs) {
        this.volume = volume;
    }
}
