/*
 * Base64-encodes bytes as one line, with no line breaks.
 */
package com.callalin.tools;

public class Base64Utils {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
