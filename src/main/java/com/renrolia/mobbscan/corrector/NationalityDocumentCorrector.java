package com.renrolia.mobbscan.corrector;

import java.util.Map;

/**
 * Corrects nationalities: the map from plain country names to their ISO-3 codes.
 */
public abstract class NationalityDocumentCorrector {

    public abstract Map<String, String> getIsoCodeCorrection();
}
