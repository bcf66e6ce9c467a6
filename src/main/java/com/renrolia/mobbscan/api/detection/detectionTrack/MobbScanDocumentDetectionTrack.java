package com.renrolia.mobbscan.api.detection.detectionTrack;

import android.graphics.RectF;
import android.view.ViewGroup;

/**
 * Track of a document detection, on the back camera. Its clear zone is the part of the camera
 * view where the document must lie, given by its margins (e.g. the frame of the overlay).
 */
public class MobbScanDocumentDetectionTrack extends MobbScanDetectionTrack {

    private float marginLeft;

    private float marginTop;

    private float marginRight;

    private float marginBottom;

    public MobbScanDocumentDetectionTrack(ViewGroup cameraContainer) {
        super(cameraContainer, false);
    }

    /**
     * @param left   margin in pixels of the camera view
     * @param top    margin in pixels of the camera view
     * @param right  margin in pixels of the camera view
     * @param bottom margin in pixels of the camera view
     */
    public void setClearZone(float left, float top, float right, float bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    /**
     * @return the clear zone as fractions of the camera view's width and height, or null while the
     * view has no size yet
     */
    public RectF getClearZone() {
        float width = container.getWidth();
        float height = container.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        return new RectF(marginLeft / width, marginTop / height, 1 - marginRight / width,
                1 - marginBottom / height);
    }
}
