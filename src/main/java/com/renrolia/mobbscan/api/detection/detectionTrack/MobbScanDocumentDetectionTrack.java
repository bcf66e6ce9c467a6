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

    /** Margins of the zone where the MRZ must lie, in pixels of the camera view. */
    private final RectF mrzMargins = new RectF();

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

    /**
     * @param margins margins in pixels of the camera view (left, top, right, bottom) of the zone
     *                where the document must lie
     */
    public void setDocumentBounds(RectF margins) {
        setClearZone(margins.left, margins.top, margins.right, margins.bottom);
    }

    /**
     * Margins in pixels of the camera view of the zone where the MRZ must lie.
     */
    public void setMRZClearZone(float left, float top, float right, float bottom) {
        mrzMargins.set(left, top, right, bottom);
    }

    /**
     * @return the MRZ zone as fractions of the camera view's width and height, or null while the
     * view has no size yet
     */
    public RectF getMRZClearZone() {
        float width = container.getWidth();
        float height = container.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        return new RectF(mrzMargins.left / width, mrzMargins.top / height, 1 - mrzMargins.right / width,
                1 - mrzMargins.bottom / height);
    }
}
