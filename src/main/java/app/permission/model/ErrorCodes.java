/*
 * Builds a set of negative result codes once, at class load; ResultMessages also maps each of them
 * to text.
 */
package app.permission.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public abstract class ErrorCodes {
    public static final HashSet errorCodes;

    static {
        List arr = Arrays.asList(-20100001, -20100002, -20100003, -20100004, -20100005,
                -20100006, -20100007, -20100008, -20100009, -20100010,
                -20100011, -20100012, -20100013, -20100014, -20100015,
                -20100016, -20100017, -20100018, -20100019, -20302001,
                -20302002, -20302003, -20302004, -20302005, -20302006,
                -20302999, -20400001, -20400002, -20400003, -20400004);
        // The raw set holds autoboxed Integer values, so a lookup must pass an int or Integer; a
        // Long with the same value will not match.
        errorCodes = new HashSet(arr);
    }
}
