package com.renrolia.mobbscan.document;

import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.tools.DocumentRawData;

/**
 * Raw data of one side of an ID document being scanned: the images (as taken, the document
 * detected in it, the section being read), where the OCR results of the image are kept, the
 * licence, and the DNN classification service to use.
 */
public class IDDocumentRawData extends DocumentRawData {

    private MobbScanImage originalImage;
    private MobbScanImage detectedDocumentImage;
    private MobbScanImage sectionImage;
    private String ocrResultPath;
    private String licenseId;
    private String mobbScanDNNClassificationURL;
    private int mobbScanDNNClassificationTimeout;

    public MobbScanImage getOriginalImage() {
        return originalImage;
    }

    public void setOriginalImage(MobbScanImage originalImage) {
        this.originalImage = originalImage;
    }

    public MobbScanImage getDetectedDocumentImage() {
        return detectedDocumentImage;
    }

    public void setDetectedDocumentImage(MobbScanImage detectedDocumentImage) {
        this.detectedDocumentImage = detectedDocumentImage;
    }

    public MobbScanImage getSectionImage() {
        return sectionImage;
    }

    public void setSectionImage(MobbScanImage sectionImage) {
        this.sectionImage = sectionImage;
    }

    public String getOcrResultPath() {
        return ocrResultPath;
    }

    public void setOcrResultPath(String ocrResultPath) {
        this.ocrResultPath = ocrResultPath;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public String getMobbScanDNNClassificationURL() {
        return mobbScanDNNClassificationURL;
    }

    public void setMobbScanDNNClassificationURL(String mobbScanDNNClassificationURL) {
        this.mobbScanDNNClassificationURL = mobbScanDNNClassificationURL;
    }

    /**
     * @return the timeout of the DNN classification service, in milliseconds
     */
    public int getMobbScanDNNClassificationTimeout() {
        return mobbScanDNNClassificationTimeout;
    }

    public void setMobbScanDNNClassificationTimeout(int mobbScanDNNClassificationTimeout) {
        this.mobbScanDNNClassificationTimeout = mobbScanDNNClassificationTimeout;
    }
}
