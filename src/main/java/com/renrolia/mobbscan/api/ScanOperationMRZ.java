package com.renrolia.mobbscan.api;

import java.util.List;

/**
 * Reads the MRZ of a document on the device. Its document is taken once the MRZ is of the mode's
 * format and its check digits pass the validations: with "onlyMandatoryDataValidation", those of
 * the document number and the dates of birth and expiry; with any other, the whole MRZ.
 */
public class ScanOperationMRZ extends ScanOperation {

    public static final String ONLY_MANDATORY_DATA_VALIDATION = "onlyMandatoryDataValidation";

    /** The MRZ formats taken: any, or one ICAO format (TD1 cards, TD2, TD3 passports). */
    public enum SCAN_MRZ_MODE {
        ANY, TD1, TD2, TD3
    }

    private final SCAN_MRZ_MODE scanMrzMode;

    private ScanOperationMRZ(SCAN_MRZ_MODE scanMrzMode, List<String> validations) {
        super(validations);
        this.scanMrzMode = scanMrzMode;
    }

    public SCAN_MRZ_MODE getScanMrzMode() {
        return scanMrzMode;
    }

    public static class Builder {

        private SCAN_MRZ_MODE scanMrzMode = SCAN_MRZ_MODE.ANY;

        private List<String> validations;

        /**
         * @param scanMrzMode the formats taken; null keeps ANY
         */
        public Builder scanMrzMode(SCAN_MRZ_MODE scanMrzMode) {
            if (scanMrzMode != null) {
                this.scanMrzMode = scanMrzMode;
            }
            return this;
        }

        public Builder listValidation(List<String> validations) {
            this.validations = validations;
            return this;
        }

        public ScanOperationMRZ build() {
            return new ScanOperationMRZ(scanMrzMode, validations);
        }
    }
}
