package com.renrolia.mobbscan.api;

import java.util.List;

/**
 * An operation that MobbScanAPI.scan runs on the frames of the document detection track, with the
 * names of the validations its document must pass.
 */
public abstract class ScanOperation {

    private final List<String> validations;

    protected ScanOperation(List<String> validations) {
        this.validations = validations;
    }

    public List<String> getValidations() {
        return validations;
    }
}
