package com.renrolia.mobbscan.api.result;

import android.graphics.Bitmap;

import com.renrolia.mobbscan.api.MobbScanValidationType;

/** What a validation of the scanning server checked: its type, scan, score and the face sent. */
public class MobbScanValidationResultData {

    private final MobbScanValidationType validationType;

    private final String scanId;

    private final String validationId;

    private double score;

    private Bitmap faceBitmap;

    /**
     * @param validationId id the request was sent with, which the answer names again
     */
    public MobbScanValidationResultData(MobbScanValidationType validationType, String scanId, String validationId) {
        this.validationType = validationType;
        this.scanId = scanId;
        this.validationId = validationId;
    }

    public MobbScanValidationType getValidationType() {
        return validationType;
    }

    public String getScanId() {
        return scanId;
    }

    public String getValidationId() {
        return validationId;
    }

    /**
     * @return how well the validation passed, from 0 to 1
     */
    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    /**
     * @return the face that was validated, or null
     */
    public Bitmap getFaceBitmap() {
        return faceBitmap;
    }

    public void setFaceBitmap(Bitmap faceBitmap) {
        this.faceBitmap = faceBitmap;
    }
}
