/*
 * Holds the outcome of a scan process validation step as a mutable bean: whether the process was
 * enabled, a result string and the list of failed validations. The no-argument constructor gives a
 * disabled, not-checked default, while the three-argument constructor and the setters fill every
 * field directly.
 */
package com.renrolia.mobbscan.pojos.result;

import com.renrolia.mobbscan.api.MobbScanValidationState;

import java.util.List;

public class ResultScanProcessValidation {

    /**
     * Public static and not final, so it is one shared, reassignable value for all instances
     * rather than per-object state.
     */
    public static String SCAN_PROCESS_VALIDATION_RESULT_NAME = "scanProcessValidationObject";

    private boolean enabledProcess;
    private String scanProcessValidationResult;
    private List<String> scanProcessFailedValidations;

    /**
     * Leaves the failed-validations list null, so callers reading it from a default object must
     * handle null.
     */
    public ResultScanProcessValidation() {
        enabledProcess = false;
        scanProcessValidationResult = MobbScanValidationState.NOT_CHECKED.toString();
    }

    public ResultScanProcessValidation(boolean enabledProcess, String scanProcessValidationResult,
                                       List<String> scanProcessFailedValidations) {
        this.enabledProcess = enabledProcess;
        this.scanProcessValidationResult = scanProcessValidationResult;
        this.scanProcessFailedValidations = scanProcessFailedValidations;
    }

    public boolean isEnabledProcess() {
        return enabledProcess;
    }

    public void setEnabledProcess(boolean enabledProcess) {
        this.enabledProcess = enabledProcess;
    }

    public String getScanProcessValidationResult() {
        return scanProcessValidationResult;
    }

    public void setScanProcessValidationResult(String scanProcessValidationResult) {
        this.scanProcessValidationResult = scanProcessValidationResult;
    }

    public List<String> getScanProcessFailedValidations() {
        return scanProcessFailedValidations;
    }

    public void setScanProcessFailedValidations(List<String> scanProcessFailedValidations) {
        this.scanProcessFailedValidations = scanProcessFailedValidations;
    }

}
