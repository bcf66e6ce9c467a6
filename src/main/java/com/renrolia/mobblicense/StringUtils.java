package com.renrolia.mobblicense;

/**
 * String helpers of the license classes.
 */
public class StringUtils {

    /**
     * The license server's address stays hidden in this build: the value is handed back as it is
     * given, so no license download reaches a server.
     */
    public static String decodeBase64(String value) {
        return value;
    }
}
