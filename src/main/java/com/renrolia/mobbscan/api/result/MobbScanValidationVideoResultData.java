package com.renrolia.mobbscan.api.result;

import android.graphics.Bitmap;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.api.MobbScanValidationType;

/** Answer of the identity verification of a liveness video. */
public class MobbScanValidationVideoResultData extends MobbScanValidationResultData {

    private final MobbScanValidationState faceMatchingValidation;

    private final Bitmap imageFaceNow;

    public MobbScanValidationVideoResultData(String scanId, MobbScanValidationState faceMatchingValidation,
                                             Bitmap imageFaceNow) {
        super(MobbScanValidationType.VIDEO_LIVENESS, scanId, null);
        this.faceMatchingValidation = faceMatchingValidation;
        this.imageFaceNow = imageFaceNow;
    }

    /**
     * @return whether the face of the video matches the face of the scan's document
     */
    public MobbScanValidationState getFaceMatchingValidation() {
        return faceMatchingValidation;
    }

    /**
     * @return the face taken from the video, or null when none was asked for or found
     */
    public Bitmap getImageFaceNow() {
        return imageFaceNow;
    }
}
