package com.renrolia.mobbscan.pojos;

import com.renrolia.mobbscan.api.MobbScanValidationState;

/**
 * Score and state of matching the user's face with the document's; -1 and NOT_CHECKED until a
 * matching is found.
 */
public class FaceMatching {

    private double faceMatchingScore = -1.0;
    private MobbScanValidationState faceMatchingValidation = MobbScanValidationState.NOT_CHECKED;

    public double getFaceMatchingScore() {
        return faceMatchingScore;
    }

    public void setFaceMatchingScore(double faceMatchingScore) {
        this.faceMatchingScore = faceMatchingScore;
    }

    public MobbScanValidationState getFaceMatchingValidation() {
        return faceMatchingValidation;
    }

    public void setFaceMatchingValidation(MobbScanValidationState faceMatchingValidation) {
        this.faceMatchingValidation = faceMatchingValidation;
    }
}
