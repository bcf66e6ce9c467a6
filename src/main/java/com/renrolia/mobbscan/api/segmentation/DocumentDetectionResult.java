package com.renrolia.mobbscan.api.segmentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of one segmentation: a label, a score and four points stored as eight floats. corner1 and
 * corner2 are the first point's two values, in model output order.
 */
public class DocumentDetectionResult {
    private final String label;
    private final float score;
    private float corner1;
    private float corner2;
    private float corner3;
    private float corner4;
    private float corner5;
    private float corner6;
    private float corner7;
    private float corner8;

    DocumentDetectionResult(
            final String label,
            float corner1,
            float corner2,
            float corner3,
            float corner4,
            float corner5,
            float corner6,
            float corner7,
            float corner8,
            final float score
    ) {
        this.label = label;
        this.corner1 = corner1;
        this.corner2 = corner2;
        this.corner3 = corner3;
        this.corner4 = corner4;
        this.corner5 = corner5;
        this.corner6 = corner6;
        this.corner7 = corner7;
        this.corner8 = corner8;
        this.score = score;
    }

    /**
     * Math.round rounds half up, so 12.5 becomes 13 and -12.5 becomes -12.
     */
    public List<Integer> getRoundedCorners() {
        final List<Integer> roundedCorners = new ArrayList<>();
        roundedCorners.add(Math.round(corner1));
        roundedCorners.add(Math.round(corner2));
        roundedCorners.add(Math.round(corner3));
        roundedCorners.add(Math.round(corner4));
        roundedCorners.add(Math.round(corner5));
        roundedCorners.add(Math.round(corner6));
        roundedCorners.add(Math.round(corner7));
        roundedCorners.add(Math.round(corner8));
        return roundedCorners;
    }

    /**
     * Builds a new list on every call, so callers can change it without affecting this result.
     */
    public List<Float> getCorners() {
        final List<Float> corners = new ArrayList<>();
        corners.add(corner1);
        corners.add(corner2);
        corners.add(corner3);
        corners.add(corner4);
        corners.add(corner5);
        corners.add(corner6);
        corners.add(corner7);
        corners.add(corner8);
        return corners;
    }

    public float getScore() { return score; }

    @Override
    public String toString() {
        // Returns only the label, not the corners or the score.
        return label;
    }

}
