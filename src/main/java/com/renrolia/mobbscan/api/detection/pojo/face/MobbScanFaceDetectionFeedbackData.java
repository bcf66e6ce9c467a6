package com.renrolia.mobbscan.api.detection.pojo.face;

import android.graphics.Bitmap;

/**
 * Data of a face detection state: the face image found in the frame and how far its capture is.
 */
public class MobbScanFaceDetectionFeedbackData {

    private Bitmap faceImage;

    private final int progress;

    /**
     * @param progress share of the capture done, in percent
     */
    public MobbScanFaceDetectionFeedbackData(Bitmap faceImage, int progress) {
        this.faceImage = faceImage;
        this.progress = progress;
    }

    public Bitmap getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(Bitmap faceImage) {
        this.faceImage = faceImage;
    }

    /**
     * @return share of the capture done, in percent: 100 when the face is captured
     */
    public int getProgress() {
        return progress;
    }
}
