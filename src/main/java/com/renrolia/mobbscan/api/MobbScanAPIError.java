/*
 * Holds the error code of a failed API call and an optional map of extra details, which toString
 * prints together.
 */
package com.renrolia.mobbscan.api;

import java.util.Map;

/** Error of an API call: its code and, when known, extra information such as "errorDetails". */
public class MobbScanAPIError {

    private MobbScanAPIErrorCode errorCode;

    /**
     * Stays null when the one-argument constructor is used, so toString then prints only the code.
     */
    private Map<String, String> extraInfo;

    public MobbScanAPIError(MobbScanAPIErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public MobbScanAPIError(MobbScanAPIErrorCode errorCode, Map<String, String> extraInfo) {
        this.errorCode = errorCode;
        this.extraInfo = extraInfo;
    }

    public MobbScanAPIErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(MobbScanAPIErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setExtraInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        // With no map, String.valueOf prints the code alone, or "null" if the code is null;
        // otherwise the code and the map are joined by a space, for example TIMEOUT_ERROR
        // {errorDetails=...}.
        return extraInfo == null ? String.valueOf(errorCode) : errorCode + " " + extraInfo;
    }
}
