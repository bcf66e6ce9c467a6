package com.renrolia.mobbscan.tools.documents;

import java.util.Arrays;
import java.util.List;

/**
 * Rules of the Spanish identity and residence cards.
 */
public final class ESPIDCardUtils {

    /** MRZ document codes of the residence cards, which carry an NIE. */
    private static final List<String> NIE_DOCUMENT_CODES = Arrays.asList("IR", "IX");

    private ESPIDCardUtils() {
    }

    /**
     * @return true when the MRZ document code is the one of a residence card (TIE, residence
     *         permit), whose personal number is an NIE
     */
    public static boolean isNIEByDocumentCode(String documentCode) {
        return NIE_DOCUMENT_CODES.contains(documentCode);
    }
}
