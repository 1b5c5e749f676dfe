package app.sdk.log;

import java.nio.charset.StandardCharsets;

/**
 * The SDK keeps its log strings as UTF-8 byte arrays; this turns them back into text.
 */
public class ByteStrings {
    public static byte[] errorBytes = {};

    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
