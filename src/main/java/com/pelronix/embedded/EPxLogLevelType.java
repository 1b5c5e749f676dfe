package com.pelronix.embedded;

import android.util.Log;

/**
 * Level of a native log line, with the android.util.Log priority it is written at.
 */
public enum EPxLogLevelType {
    EPxLogLevelDebug(Log.DEBUG),
    EPxLogLevelInfo(Log.INFO),
    EPxLogLevelWarn(Log.WARN),
    EPxLogLevelError(Log.ERROR);

    final int mPriority;

    EPxLogLevelType(int nPriority) {
        mPriority = nPriority;
    }
}
