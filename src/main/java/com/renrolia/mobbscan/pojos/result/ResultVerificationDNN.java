/*
 * Carries the result of a verification run: a result code and description plus a set of float
 * scores, each with a plain getter and setter. Every score starts at -1f, so a reader can tell a
 * score that was never assigned from one that was set, including a legitimate 0. Nothing here
 * computes, checks or ties the scores together; each one is independent state filled in by whoever
 * builds the object.
 */
package com.renrolia.mobbscan.pojos.result;

public class ResultVerificationDNN {

    /**
     * Both strings stay null until their setters run; there is no default code or description.
     */
    private String verificationResultCode;
    private String verificationResultDescription;

    /**
     * This score and every one below default to -1f; for example, a fresh object returns -1f from
     * getVerificationGoodScore until setVerificationGoodScore is called.
     */
    private float verificationScore = -1f;
    private float verificationPhotocopyScore = -1f;
    private float verificationColorCopyScore = -1f;
    private float verificationGoodScore = -1f;
    private float verificationScreenPhotoScore = -1f;

    private float verificationCornersScore = -1f;
    private float verificationColorFaceScore = -1f;
    private float verificationBlackAndWhiteFaceScore = -1f;
    private float verificationFontScore = -1f;
    private float verificationPhotoScore = -1f;

    /**
     * The shape and face laser mark scores follow the same rule: -1f until their setters are
     * called.
     */
    private float verificationShapeScore = -1f;
    private float verificationFaceLaserMarkScore = -1f;

    private float verificationAnomalyScore = -1f;

    private float verificationStampsScore = -1f;

    /**
     * Returns null if setVerificationResultCode has not been called.
     */
    public String getVerificationResultCode() {
        return verificationResultCode;
    }

    public void setVerificationResultCode(String verificationResultCode) {
        this.verificationResultCode = verificationResultCode;
    }

    /**
     * Returns only the stored value; it is not derived from the per-feature scores, so callers
     * must set it separately.
     */
    public float getVerificationScore() {
        return verificationScore;
    }

    /**
     * Stores the value without range checks, so any float is accepted; passing -1f makes the score
     * indistinguishable from an unset one, and NaN is kept as is.
     */
    public void setVerificationScore(float verificationScore) {
        this.verificationScore = verificationScore;
    }

    public float getVerificationPhotocopyScore() {
        return verificationPhotocopyScore;
    }

    public void setVerificationPhotocopyScore(float verificationPhotocopyScore) {
        this.verificationPhotocopyScore = verificationPhotocopyScore;
    }

    public String getVerificationResultDescription() {
        return verificationResultDescription;
    }

    /**
     * Setting the description does not touch the code; the two strings are independent and may
     * disagree.
     */
    public void setVerificationResultDescription(String verificationResultDescription) {
        this.verificationResultDescription = verificationResultDescription;
    }

    public float getVerificationColorCopyScore() {
        return verificationColorCopyScore;
    }

    public void setVerificationColorCopyScore(float verificationColorCopyScore) {
        this.verificationColorCopyScore = verificationColorCopyScore;
    }

    public float getVerificationGoodScore() {
        return verificationGoodScore;
    }

    public void setVerificationGoodScore(float verificationGoodScore) {
        this.verificationGoodScore = verificationGoodScore;
    }

    public float getVerificationScreenPhotoScore() {
        return verificationScreenPhotoScore;
    }

    public void setVerificationScreenPhotoScore(float verificationScreenPhotoScore) {
        this.verificationScreenPhotoScore = verificationScreenPhotoScore;
    }

    public float getVerificationCornersScore() {
        return verificationCornersScore;
    }

    public void setVerificationCornersScore(float verificationCornersScore) {
        this.verificationCornersScore = verificationCornersScore;
    }

    public float getVerificationColorFaceScore() {
        return verificationColorFaceScore;
    }

    public void setVerificationColorFaceScore(float verificationColorFaceScore) {
        this.verificationColorFaceScore = verificationColorFaceScore;
    }

    public float getVerificationBlackAndWhiteFaceScore() {
        return verificationBlackAndWhiteFaceScore;
    }

    public void setVerificationBlackAndWhiteFaceScore(float verificationBlackAndWhiteFaceScore) {
        this.verificationBlackAndWhiteFaceScore = verificationBlackAndWhiteFaceScore;
    }

    public float getVerificationFontScore() {
        return verificationFontScore;
    }

    public void setVerificationFontScore(float verificationFontScore) {
        this.verificationFontScore = verificationFontScore;
    }

    public float getVerificationPhotoScore() {
        return verificationPhotoScore;
    }

    public void setVerificationPhotoScore(float verificationPhotoScore) {
        this.verificationPhotoScore = verificationPhotoScore;
    }

    public float getVerificationShapeScore() {
        return verificationShapeScore;
    }

    public void setVerificationShapeScore(float verificationShapeScore) {
        this.verificationShapeScore = verificationShapeScore;
    }

    public float getVerificationFaceLaserMarkScore() {
        return verificationFaceLaserMarkScore;
    }

    public void setVerificationFaceLaserMarkScore(float verificationFaceLaserMarkScore) {
        this.verificationFaceLaserMarkScore = verificationFaceLaserMarkScore;
    }

    public float getVerificationAnomalyScore() {
        return verificationAnomalyScore;
    }

    public void setVerificationAnomalyScore(float verificationAnomalyScore) {
        this.verificationAnomalyScore = verificationAnomalyScore;
    }

    /**
     * Like every score getter here, returns -1f while the field is unset.
     */
    public float getVerificationStampsScore() {
        return verificationStampsScore;
    }

    public void setVerificationStampsScore(float verificationStampsScore) {
        this.verificationStampsScore = verificationStampsScore;
    }
}
