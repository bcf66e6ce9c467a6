/*
 * Holds one validation outcome on top of Result's code and description, which the only constructor
 * requires. The score starts at -1.0 and the state at NOT_CHECKED, so a validation that never ran
 * reports those values.
 */
package com.renrolia.mobbscan.pojos.result;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.api.MobbScanValidationType;

/**
 * Outcome of one validation of a scan process (a face, a kinegram...), as stored in its file.
 */
public class ResultMobbScanValidation extends Result {

    private String scanId;
    /**
     * Boxed, so setScore(null) is accepted and getScore then returns null.
     */
    private Double score = -1.0;
    private MobbScanValidationState state = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationType type;

    public ResultMobbScanValidation(String code, String description) {
        super(code, description);
    }

    public void setScanId(String scanId) {
        this.scanId = scanId;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public MobbScanValidationState getState() {
        return state;
    }

    public void setState(MobbScanValidationState state) {
        this.state = state;
    }

    public void setType(MobbScanValidationType type) {
        this.type = type;
    }
}
