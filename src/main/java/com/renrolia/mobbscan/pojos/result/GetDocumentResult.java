/*
 * Returns a stored scan process to the caller, adding its fields to the code and description
 * inherited from Result. Every field is a plain String, including status and document type, so
 * values stay whatever text they were stored as; the setters neither parse nor check.
 */
package com.renrolia.mobbscan.pojos.result;

/**
 * Answer of getting a scan process's document: the process as stored, its scan time as
 * yyyy/MM/dd HH:mm:ss.
 */
public class GetDocumentResult extends Result {

    private String scanId;
    /**
     * Kept as text rather than a date, so comparing two of these strings follows their yyyy/MM/dd
     * HH:mm:ss order.
     */
    private String scanTime;
    private String status;
    private String documentType;
    private String licenseId;
    private String clientVersion;

    public String getScanId() {
        return scanId;
    }

    public void setScanId(String scanId) {
        this.scanId = scanId;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }
}
