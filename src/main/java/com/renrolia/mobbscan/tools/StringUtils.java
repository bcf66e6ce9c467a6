package com.renrolia.mobbscan.tools;

/**
 * String helpers of the SDK and the engine.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true when the text is null or has no characters
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
