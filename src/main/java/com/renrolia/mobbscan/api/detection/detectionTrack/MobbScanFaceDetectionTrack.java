package com.renrolia.mobbscan.api.detection.detectionTrack;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.renrolia.mobbscan.tools.Size;

/**
 * Track of a face detection, on the front camera. Its face bounds are the part of the camera view
 * where the face must lie (the detection box of the face overlay).
 */
public class MobbScanFaceDetectionTrack extends MobbScanDetectionTrack {

    private RectF faceBounds;

    public MobbScanFaceDetectionTrack(ViewGroup cameraContainer) {
        super(cameraContainer, true);
    }

    /**
     * @param faceBounds bounds in pixels of the camera view; the screen may fill them in later
     */
    public void setFaceBounds(RectF faceBounds) {
        this.faceBounds = faceBounds;
    }

    /**
     * @return the face bounds in whole pixels of the camera view, or null while they or the view
     * have no size yet
     */
    public Rect getFaceArea() {
        if (faceBounds == null || faceBounds.isEmpty() || container.getWidth() <= 0 || container.getHeight() <= 0) {
            return null;
        }
        Rect area = new Rect();
        faceBounds.round(area);
        return area;
    }

    /**
     * @return the size in pixels of the camera view, which the face bounds are part of
     */
    public Size getViewSize() {
        return new Size(container.getWidth(), container.getHeight());
    }
}
