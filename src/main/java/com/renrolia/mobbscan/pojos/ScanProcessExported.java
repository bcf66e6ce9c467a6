package com.renrolia.mobbscan.pojos;

import com.renrolia.mobbscan.api.MobbScanValidationState;

import java.sql.Timestamp;

/**
 * A scan process as one CSV row: the export reads these fields, in this order, by reflection.
 * It has no superclass fields, so header and rows list the same columns.
 */
public class ScanProcessExported {

    private String scanId;
    private String licenseId;
    private String documentType;
    private String status;
    private String operationMode;
    private String clientVersion;
    private Timestamp scanTime;
    private long scanTimeTotal;
    private long scanTimeOCR;
    private long scanTimeFront;
    private long scanTimeBack;
    private String faceMatchingResult;

    /**
     * Copies the process; a face matching never stored is NOT_CHECKED.
     */
    public ScanProcessExported(ScanProcess scanProcess) {
        scanId = scanProcess.getScanId();
        licenseId = scanProcess.getLicenseId();
        documentType = scanProcess.getDocumentType();
        status = scanProcess.getStatus();
        operationMode = scanProcess.getOperationMode();
        clientVersion = scanProcess.getClientVersion();
        scanTime = scanProcess.getScanTime();
        scanTimeTotal = scanProcess.getScanTimeTotal();
        scanTimeOCR = scanProcess.getScanTimeOCR();
        scanTimeFront = scanProcess.getScanTimeFront();
        scanTimeBack = scanProcess.getScanTimeBack();
        faceMatchingResult = scanProcess.getFaceMatchingResult() != null
                ? scanProcess.getFaceMatchingResult() : MobbScanValidationState.NOT_CHECKED.toString();
    }

    public String getFaceMatchingResult() {
        return faceMatchingResult;
    }

    public void setFaceMatchingResult(String faceMatchingResult) {
        this.faceMatchingResult = faceMatchingResult;
    }
}
