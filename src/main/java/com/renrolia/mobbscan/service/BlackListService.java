package com.renrolia.mobbscan.service;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;

import java.util.Arrays;
import java.util.List;

/**
 * Tells specimen documents from real ones: a specimen carries the number of a published sample
 * document (the ICAO 9303 examples, the German and Spanish sample cards) or is issued by ICAO's
 * sample state Utopia (UTO).
 */
public class BlackListService {

    private static final List<String> SPECIMEN_NUMBERS = Arrays.asList("L898902C3", "D23145890", "T22000129", "99999999R");
    private static final String SPECIMEN_STATE = "UTO";

    /**
     * @return NOT_VALID for a specimen, VALID for a document with a number that is none, and
     * NOT_CHECKED when it has no number to look up
     */
    public MobbScanValidationState getValidationNotSpecimenFromDocument(IDDocument document) {
        String documentNumber = document.getDocumentNumber();
        String personalNumber = document.getPersonalNumber();
        if (SPECIMEN_STATE.equalsIgnoreCase(document.getIssuingState()) || SPECIMEN_NUMBERS.contains(documentNumber)
                || SPECIMEN_NUMBERS.contains(personalNumber)) {
            return MobbScanValidationState.NOT_VALID;
        }
        boolean numbered = (documentNumber != null && !documentNumber.isEmpty()) || (personalNumber != null && !personalNumber.isEmpty());
        return numbered ? MobbScanValidationState.VALID : MobbScanValidationState.NOT_CHECKED;
    }
}
