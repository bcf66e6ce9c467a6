/*
 * Bundles the outcome of a scan: a success flag, the parsed ResultIDCard and an error reason, each
 * read and written through plain accessors.
 */
package com.renrolia.mobbscan.pojos.result;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;

public class ScanResult {

    /**
     * Defaults to false, so a result is reported as failed until setSuccess(true) is called.
     */
    private boolean success;

    private MobbScanDocumentSide sideNotDetected;

    private ResultIDCard resultIDCard;

    private String errorReason;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ResultIDCard getResultIDCard() {
        return resultIDCard;
    }

    public void setResultIDCard(ResultIDCard resultIDCard) {
        this.resultIDCard = resultIDCard;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }
}
