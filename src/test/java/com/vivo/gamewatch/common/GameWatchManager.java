/*
 * This fake records each execute call as the command plus its arguments in the static calls list
 * and answers by the integer code in args[0]. For example, {3, x, "volume", 5} gives {"volume:5"},
 * code 9 gives an empty array, and any other code gives {0}.
 */
package com.vivo.gamewatch.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Test fake of vivo's system GameWatchManager: records each command and answers queries. */
public class GameWatchManager {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private static final GameWatchManager INSTANCE = new GameWatchManager();

    public static GameWatchManager getInstance() {
        return INSTANCE;
    }

    public Object[] execute(String command, Object[] args) {
        calls.add(command + " " + Arrays.toString(args));
        // args[0] must be an Integer: any other type throws ClassCastException, and null throws
        // NullPointerException.
        int code = (Integer) args[0];
        if (code == 3) {
            // query: answer "<key>:<param>"
            return new Object[]{args[2] + ":" + args[3]};
        }
        return code == 9 ? new Object[0] : new Object[]{0};
    }
}
