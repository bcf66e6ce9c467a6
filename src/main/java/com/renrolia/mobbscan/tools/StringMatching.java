package com.renrolia.mobbscan.tools;

/**
 * Similarity of two strings as a rate from 0 (nothing in common) to 100 (equal).
 */
public final class StringMatching {

    private StringMatching() {
    }

    /**
     * @param truncated when true the first string may be cut (a truncated MRZ name), so the
     *                  second is compared only up to the first's length
     * @return 100 less the edit distance as a percentage of the longer string; 0 when either is
     *         empty
     */
    public static int getMatchingRate(String first, String second, boolean truncated) {
        if (StringUtils.isEmpty(first) || StringUtils.isEmpty(second)) {
            return 0;
        }
        if (truncated && second.length() > first.length()) {
            second = second.substring(0, first.length());
        }
        int distance = LevenshteinDistance.computeLevenshteinDistance(first, second);
        return 100 - distance * 100 / Math.max(first.length(), second.length());
    }

    /**
     * @return the matching rate as text
     */
    public static String getStringMatchingRate(String first, String second, boolean truncated) {
        return String.valueOf(getMatchingRate(first, second, truncated));
    }
}
