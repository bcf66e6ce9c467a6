package com.renrolia.mobbscan.tools;

import java.text.Normalizer;

/**
 * String helpers of the SDK and the engine.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true when the text is null or has no characters
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static int getLevenshteinDistance(String first, String second) {
        return LevenshteinDistance.computeLevenshteinDistance(first, second);
    }

    /**
     * @return the number of times part occurs in text without overlapping; 0 when either is empty
     */
    public static int countMatches(String text, String part) {
        int count = 0;
        if (!isEmpty(text) && !isEmpty(part)) {
            for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Looks for a misread needle in a text.
     *
     * @return the first (leftmost) piece of text within maxDistance edits of needle, or null
     */
    public static String findSubstring(String needle, String text, int maxDistance) {
        return findSubstring(needle, text, maxDistance, true);
    }

    /**
     * @return the piece of text closest to needle (the leftmost of equally close ones) when it is
     *         within maxDistance edits, or null
     */
    public static String findSubstringWithMinDistance(String needle, String text, int maxDistance) {
        return findSubstring(needle, text, maxDistance, false);
    }

    private static String findSubstring(String needle, String text, int maxDistance, boolean first) {
        if (isEmpty(needle) || text == null) {
            return null;
        }
        String best = null;
        int bestDistance = maxDistance + 1;
        for (int start = 0; start < Math.max(1, text.length()); start++) {
            for (int length = Math.max(1, needle.length() - maxDistance); length <= needle.length() + maxDistance
                    && start + length <= text.length(); length++) {
                String piece = text.substring(start, start + length);
                int distance = getLevenshteinDistance(needle, piece);
                if (distance < bestDistance) {
                    best = piece;
                    bestDistance = distance;
                }
            }
            if (best != null && (first || bestDistance == 0)) {
                break;
            }
        }
        return best;
    }

    /**
     * Removes the written accents of vowels (tilde, diaeresis, grave, circumflex) and keeps the
     * other letters, such as Ñ and Ç.
     */
    public static String removeWrittenAccents(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder plain = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            String base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
            plain.append("AEIOUaeiou".indexOf(base.charAt(0)) >= 0 ? base.charAt(0) : c);
        }
        return plain.toString();
    }
}
