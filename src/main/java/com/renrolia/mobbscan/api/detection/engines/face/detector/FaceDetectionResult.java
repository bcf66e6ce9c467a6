/*
 * Immutable holder for one face-detection outcome: the detector's result code, the face rectangle
 * and the cropped face bitmap, all set once through the package-private constructor. Only status
 * can change afterwards.
 */
package com.renrolia.mobbscan.api.detection.engines.face.detector;

import android.graphics.Bitmap;

/**
 * Class with the results of a face detection
 */
public class FaceDetectionResult {
    private final int resultCode;
    private final int faceX;
    private final int faceY;
    private final int faceWidth;
    private final int faceHeight;
    private Bitmap faceBitmap;
    /**
     * Not set by the constructor, so it reads 0 until setStatus is called.
     */
    private int status;

    /**
     * Package-private, so results are built inside this package. Non-zero codes come with a zero
     * rectangle and a null bitmap.
     */
    FaceDetectionResult(int resultCode, int faceX, int faceY, int faceWidth, int faceHeight, Bitmap faceBitmap) {
        this.resultCode = resultCode;
        this.faceX = faceX;
        this.faceY = faceY;
        this.faceWidth = faceWidth;
        this.faceHeight = faceHeight;
        this.faceBitmap = faceBitmap;
    }

    public int getFaceHeight() {
        return faceHeight;
    }

    public Bitmap getFaceBitmap() {
        return faceBitmap;
    }

    public int getFaceWidth() {
        return faceWidth;
    }

    public int getFaceX() {
        return faceX;
    }

    public int getFaceY() {
        return faceY;
    }

    public int getStatus() {
        return status;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
