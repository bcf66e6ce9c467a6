/*
 * Carries the input of one classification call. MobbScanDNNService puts scanId, licenseId,
 * documentType, the image file's bytes, includeSide and includeTags into the posted JSON body, and
 * uses serviceURL and serviceTimeout for the connection. The fields are plain values with no
 * checks.
 */
package com.renrolia.mobbscan.pojos.request;

import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.MobbScanImage;

import java.util.List;

/**
 * Request to the DNN classification service: the image of one side, the generic format it was
 * taken as, and the sides and tags (country codes, regions) the ranking may hold.
 */
public class ClassificationRequestDNN {

    private String scanId;
    private String licenseId;
    /**
     * Sent as its String.valueOf text, so an unset type goes out as the word null.
     */
    private MobbScanDocumentType documentType;
    /**
     * Only its path is read, because the service encodes the file at that path. An image held only
     * in memory, with no path, makes the call return code ERROR.
     */
    private MobbScanImage image;
    private String serviceURL;
    /** Milliseconds to connect and to read the answer. */
    private int serviceTimeout;
    /**
     * Both lists are put into the body as given, with no filtering.
     */
    private List<String> includeSide;
    private List<String> includeTags;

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

    public MobbScanDocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(MobbScanDocumentType documentType) {
        this.documentType = documentType;
    }

    public MobbScanImage getImage() {
        return image;
    }

    public void setImage(MobbScanImage image) {
        this.image = image;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public int getServiceTimeout() {
        return serviceTimeout;
    }

    /**
     * Bounds both connecting and reading. HttpURLConnection treats 0 as no limit, and a negative
     * value throws, which the service reports as ERROR.
     */
    public void setServiceTimeout(int serviceTimeout) {
        this.serviceTimeout = serviceTimeout;
    }

    public List<String> getIncludeSide() {
        return includeSide;
    }

    public void setIncludeSide(List<String> includeSide) {
        this.includeSide = includeSide;
    }

    public List<String> getIncludeTags() {
        return includeTags;
    }

    public void setIncludeTags(List<String> includeTags) {
        this.includeTags = includeTags;
    }
}
