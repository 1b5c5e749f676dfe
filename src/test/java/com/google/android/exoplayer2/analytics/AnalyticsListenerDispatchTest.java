/*
 * Checks by reflection that every static method of AnalyticsListenerDispatch whose name starts
 * with "dispatch" returns without throwing when given placeholder arguments, and that at least 80
 * of them exist. A second test checks that the metrics builder factories return usable builders.
 */
package com.google.android.exoplayer2.analytics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsListenerDispatchTest {
    /**
     * Boundary values for primitives: -1, Long.MIN_VALUE, NaN and negative infinity. Every other
     * type gets null.
     */
    private static Object argFor(Class<?> t) {
        if (t == boolean.class) return true;
        if (t == int.class) return -1;
        if (t == long.class) return Long.MIN_VALUE;
        if (t == float.class) return Float.NaN;
        if (t == double.class) return Double.NEGATIVE_INFINITY;
        return null;
    }

    @Test
    public void everyDispatcherReturnsQuietly() throws Exception {
        int count = 0;
        for (Method m : AnalyticsListenerDispatch.class.getDeclaredMethods()) {
            if (!Modifier.isStatic(m.getModifiers()) || !m.getName().startsWith("dispatch")) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = argFor(types[i]);
            }
            // The receiver is null because only static methods get this far; an exception from the
            // method arrives wrapped in InvocationTargetException and fails the test.
            m.invoke(null, args);
            count++;
        }
        // The lower bound makes the test fail if the name filter stops matching the dispatchers.
        assertTrue(count >= 80);
    }

    @Test
    public void metricsBuilderFactoriesReturnNewBuilders() {
        assertNotNull(NetworkEventBuilders.createBuilder().build());
        assertNotNull(PlaybackErrorEventBuilders.createBuilder());
        // Two calls must return distinct builder instances.
        assertNotSame(PlaybackMetricsBuilders.createBuilder(), PlaybackMetricsBuilders.createBuilder());
        assertNotNull(PlaybackStateEventBuilders.createBuilder());
        assertNotNull(TrackChangeEventBuilders.createBuilder(1).build());
    }
}
