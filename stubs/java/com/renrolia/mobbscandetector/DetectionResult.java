/*
 * Stand-in for the result type of the SDK's native detector library (com.renrolia.mobbscandetector):
 * the result code of a face detection and the face box it found.
 */
package com.renrolia.mobbscandetector;

public class DetectionResult {

    private final int result;
    private final int faceXcoordinate;
    private final int faceYcoordinate;
    private final int faceWidth;
    private final int faceHeight;

    public DetectionResult(int result, int faceXcoordinate, int faceYcoordinate, int faceWidth, int faceHeight) {
        this.result = result;
        this.faceXcoordinate = faceXcoordinate;
        this.faceYcoordinate = faceYcoordinate;
        this.faceWidth = faceWidth;
        this.faceHeight = faceHeight;
    }

    /**
     * @return 0 when a face was found, a negative code of what was wrong otherwise
     */
    public int getResult() {
        return result;
    }

    public int getFaceXcoordinate() {
        return faceXcoordinate;
    }

    public int getFaceYcoordinate() {
        return faceYcoordinate;
    }

    public int getFaceWidth() {
        return faceWidth;
    }

    public int getFaceHeight() {
        return faceHeight;
    }
}
