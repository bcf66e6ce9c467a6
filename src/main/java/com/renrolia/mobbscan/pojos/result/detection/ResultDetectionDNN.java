/*
 * Describes one document detection: a result string, description, timestamp, quality score, corner
 * and coordinate maps and the document image as a string. Fields are protected so subclasses such
 * as the PDF variant reach them directly.
 */
package com.renrolia.mobbscan.pojos.result.detection;

import java.util.Map;

public class ResultDetectionDNN {

    /**
     * Starts as an empty string, so the getter returns non-null until a caller sets null.
     */
    protected String detectionResult = "";
    protected String description;

    protected String timestamp;
    /**
     * Defaults to 0f, so an unset score cannot be told apart from a real score of zero.
     */
    protected float imageQualityScore;
    protected Map<String, Object> documentCorners;
    protected Map<String, Object> coordinates;

    protected String documentImage;

    public String getDetectionResult() {
        return detectionResult;
    }

    public void setDetectionResult(String detectionResult) {
        this.detectionResult = detectionResult;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public float getImageQualityScore() {
        return imageQualityScore;
    }

    public void setImageQualityScore(float imageQualityScore) {
        this.imageQualityScore = imageQualityScore;
    }

    public Map<String, Object> getDocumentCorners() {
        return documentCorners;
    }

    public void setDocumentCorners(Map<String, Object> documentCorners) {
        this.documentCorners = documentCorners;
    }

    public Map<String, Object> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Map<String, Object> Coordinates) {
        this.coordinates = Coordinates;
    }

    /**
     * Puts straight into the current coordinates map, so it throws NullPointerException if
     * setCoordinates has not supplied a map, and it mutates whatever map the caller passed there.
     */
    public void putCoordinates(String key, Map<String,Object> Coordinates) {
        this.coordinates.put(key, Coordinates);
    }

    public void setDocumentImage(String documentImage) {
        this.documentImage = documentImage;
    }

    public String getDocumentImage() {
        return documentImage;
    }
}
