/*
 * Each constant carries a fixed number returned by getValue. Reordering the constants leaves the
 * ids unchanged; changing a number changes the message.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

/**
 * Method ids of the messages sent to the JS side of the native core ("methodID" field).
 */
public class JSMessageDefine {

    public enum LifeCycleMethod {
        onCreate(1),
        onActivityCreated(2),
        onActivityStarted(3),
        onActivityResumed(4),
        onActivityPaused(5),
        onActivityStopped(6),
        onActivitySaveInstanceState(7),
        onActivityDestroyed(8),
        onActivityResult(9),
        onNewIntent(10),
        onReceiveIntent(11),
        onRequestPermissionsResult(12);

        private final int value;

        LifeCycleMethod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Its ids overlap LifeCycleMethod's (both start at 1), so an id alone does not tell the two
     * apart.
     */
    public enum SensitiveMethod {
        setCollectSensitiveInfo(1),
        setCouldCollectSensitiveInfo(2),
        setSensitiveInfo(3);

        private final int value;

        SensitiveMethod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
