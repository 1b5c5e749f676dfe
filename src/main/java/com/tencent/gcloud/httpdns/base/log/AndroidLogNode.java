/*
 * Writes log messages to Android's Log at the five standard levels from VERBOSE to ERROR and drops
 * any other level. Null tags and messages become empty strings, and a throwable's stack trace is
 * appended to the message. A message over 4000 characters is printed in several calls, split at
 * newlines and then at 4000-character marks.
 */
package com.tencent.gcloud.httpdns.base.log;

import android.os.Build;
import android.util.Log;

public final class AndroidLogNode implements ILogNode {

    /**
     * Android log最大长度
     */
    private static final int MAX_LOG_LENGTH = 4000;

    /**
     * Android log tag的最大长度
     */
    private static final int MAX_TAG_LENGTH = 23;

    @Override
    public void println(int level, String tag, String msg, Throwable tr) {
        if (level == Log.VERBOSE
                || level == Log.DEBUG
                || level == Log.INFO
                || level == Log.WARN
                || level == Log.ERROR) {
            log(level, tag, msg, tr);
        }
    }

    private String getTag(String tag) {
        if (null == tag) {
            tag = "";
        }

        // Tags longer than 23 characters are cut only on API levels before N; newer levels keep
        // them whole.
        if (MAX_TAG_LENGTH < tag.length() && Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
            tag = tag.substring(0, MAX_TAG_LENGTH);
        }

        return tag;
    }

    private void log(int level, String tag, String msg, Throwable tr) {
        tag = getTag(tag);

        if (null == msg) {
            msg = "";
        }

        if (tr != null) {
            msg += "\n" + Log.getStackTraceString(tr);
        }

        if (MAX_LOG_LENGTH >= msg.length()) {
            Log.println(level, tag, msg);
            return;
        }

        int msgLen = msg.length();
        // Each newline-ended line is printed in chunks of at most 4000 characters. Example: a
        // 9000-character line with no newline prints 0-4000, 4000-8000 and 8000-9000.
        for (int i = 0; i < msgLen; ) {
            int eol = msg.indexOf('\n', i);
            if (-1 == eol) {
                eol = msgLen;
            }

            do {
                int end = Math.min(eol, i + MAX_LOG_LENGTH);
                Log.println(level, tag, msg.substring(i, end));
                i = end;
            } while (i < eol);

            // Steps past the newline so it is not printed at the start of the next chunk. At the
            // end of the message this simply ends the loop.
            i++;
        }
    }
}
