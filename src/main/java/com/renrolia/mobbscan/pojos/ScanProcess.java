/*
 * Holds a stored scan process as plain properties, with no checks between them. The status is kept
 * as text rather than as ScanProcessStatus, so isComplete compares it with the enum constant's
 * name. Any other value, null included, reads as not complete. ScanProcessExported copies these
 * fields for export, leaving out the validation matrix and validity.
 */
package com.renrolia.mobbscan.pojos;

import java.sql.Timestamp;

/**
 * One scan process of the scanning server as it is stored: who started it, for which document
 * type and operation mode, its status and the times spent on it.
 */
public class ScanProcess {

    /** Statuses of a scan process, from started to complete. */
    public enum ScanProcessStatus {
        /**
         * The status field is compared with the names of these constants as text; only COMPLETE is
         * checked here.
         */
        IN_PROGRESS, PENDING_BOTH_SIDES, PENDING_FRONT_SIDE, PENDING_BACK_SIDE, COMPLETE
    }

    private String scanId;
    private String licenseId;
    private String documentType;
    private String status;
    private String operationMode;
    private String clientVersion;
    private Timestamp scanTime;
    /**
     * Times are longs with no unit fixed here. Each stays 0 until set, so a part never timed looks
     * the same as one that took no time.
     */
    private long scanTimeTotal;
    private long scanTimeOCR;
    private long scanTimeFront;
    private long scanTimeBack;
    /**
     * Text of the face matching state. It is null when never stored, and ScanProcessExported
     * writes that as NOT_CHECKED.
     */
    private String faceMatchingResult;
    /** Number of the validation matrix used to validate the process, 0 when none was. */
    private int usedValidationMatrix;
    /**
     * Stays false until set.
     */
    private boolean validProcess;

    public String getScanId() {
        return scanId;
    }

    public void setScanId(String scanId) {
        this.scanId = scanId;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return true once the status is COMPLETE
     */
    public boolean isComplete() {
        // Calling equals on the constant's text keeps a null status from throwing. For example, a
        // status of "PENDING_BACK_SIDE" gives false.
        return ScanProcessStatus.COMPLETE.toString().equals(status);
    }

    public String getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(String operationMode) {
        this.operationMode = operationMode;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public Timestamp getScanTime() {
        return scanTime;
    }

    public void setScanTime(Timestamp scanTime) {
        this.scanTime = scanTime;
    }

    public long getScanTimeTotal() {
        return scanTimeTotal;
    }

    public void setScanTimeTotal(long scanTimeTotal) {
        this.scanTimeTotal = scanTimeTotal;
    }

    public long getScanTimeOCR() {
        return scanTimeOCR;
    }

    public void setScanTimeOCR(long scanTimeOCR) {
        this.scanTimeOCR = scanTimeOCR;
    }

    public long getScanTimeFront() {
        return scanTimeFront;
    }

    public void setScanTimeFront(long scanTimeFront) {
        this.scanTimeFront = scanTimeFront;
    }

    public long getScanTimeBack() {
        return scanTimeBack;
    }

    public void setScanTimeBack(long scanTimeBack) {
        this.scanTimeBack = scanTimeBack;
    }

    public String getFaceMatchingResult() {
        return faceMatchingResult;
    }

    public void setFaceMatchingResult(String faceMatchingResult) {
        this.faceMatchingResult = faceMatchingResult;
    }

    public int getUsedValidationMatrix() {
        return usedValidationMatrix;
    }

    public void setUsedValidationMatrix(int usedValidationMatrix) {
        this.usedValidationMatrix = usedValidationMatrix;
    }

    public boolean isValidProcess() {
        return validProcess;
    }

    public void setValidProcess(boolean validProcess) {
        this.validProcess = validProcess;
    }
}
