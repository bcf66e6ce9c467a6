package com.renrolia.mobbscan.api.detection.pojo.face;

import android.graphics.Bitmap;

/**
 * Data of a face detection state: the face image found in the frame.
 */
public class MobbScanFaceDetectionFeedbackData {

    private Bitmap faceImage;

    public Bitmap getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(Bitmap faceImage) {
        this.faceImage = faceImage;
    }
}
