package com.renrolia.mobbscan.tools.documents;

import java.util.Arrays;
import java.util.List;

/**
 * Helpers for the Salvadoran ID cards, also used for other Spanish-speaking documents.
 */
public final class SLVIDCardUtils {

    /**
     * Words that join a surname to the next word, as in "DE LA CRUZ" or "DEL VALLE".
     */
    private static final List<String> PARTICLES = Arrays.asList("DE", "DEL", "LA", "LAS", "LOS", "Y");

    private SLVIDCardUtils() {
    }

    /**
     * @return true when the word is a surname particle, whatever its case
     */
    public static boolean isParticleName(String word) {
        return PARTICLES.contains(word.toUpperCase());
    }
}
