/*
 * Stores one segmentation result and returns its corners as new eight-element lists, either as raw
 * floats or rounded to integers; toString gives only the label.
 */
package com.renrolia.mobbscan.api.segmentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of one segmentation: a label, a score and four points stored as eight floats. x1 and y1
 * are the first point's two values, in model output order.
 */
public class DocumentDetectionResult {
    private final String label;
    private final float score;
    private float x1;
    private float y1;
    private float x2;
    private float y2;
    private float x3;
    private float y3;
    private float x4;
    private float y4;

    /**
     * The arguments follow corner order x1, y1 through x4, y4, with the score last.
     */
    DocumentDetectionResult(
            final String label,
            float x1,
            float y1,
            float x2,
            float y2,
            float x3,
            float y3,
            float x4,
            float y4,
            final float score
    ) {
        this.label = label;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
        this.x4 = x4;
        this.y4 = y4;
        this.score = score;
    }

    public List<Integer> getRoundedCorners() {
        final List<Integer> roundedCorners = new ArrayList<>();
        // Math.round on a float rounds halves upward, so 10.5 becomes 11 and -10.5 becomes -10.
        roundedCorners.add(Math.round(x1));
        roundedCorners.add(Math.round(y1));
        roundedCorners.add(Math.round(x2));
        roundedCorners.add(Math.round(y2));
        roundedCorners.add(Math.round(x3));
        roundedCorners.add(Math.round(y3));
        roundedCorners.add(Math.round(x4));
        roundedCorners.add(Math.round(y4));
        return roundedCorners;
    }

    public List<Float> getCorners() {
        // A new list is built on each call, so a caller changing it does not alter the stored
        // corners.
        final List<Float> corners = new ArrayList<>();
        corners.add(x1);
        corners.add(y1);
        corners.add(x2);
        corners.add(y2);
        corners.add(x3);
        corners.add(y3);
        corners.add(x4);
        corners.add(y4);
        return corners;
    }

    public float getScore() { return score; }

    @Override
    public String toString() {
        return label;
    }

}
