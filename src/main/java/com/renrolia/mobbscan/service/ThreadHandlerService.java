/*
 * Collects front and back appearance and photocopy results that worker threads write through the
 * setters, then hands them to the ID documents once those threads have had time to finish. Callers
 * set the two thread IDs to the workers' thread names, the workers store their scores and states,
 * and synchronizeAppearanceThreads waits on the named threads before copying the fields into the
 * documents. Scores use -1f as a not-yet-produced marker and states start as NOT_CHECKED, so a
 * document receives those values when a worker never wrote them.
 */
package com.renrolia.mobbscan.service;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;

public class ThreadHandlerService {

    static final Logger LOG = LoggerFactory.getLogger(ThreadHandlerService.class);

    /**
     * Matched against Thread.getName(), not a numeric thread id; if left null, no thread matches
     * and nothing is waited on.
     */
    private String frontAppearanceThreadID;
    private String backAppearanceThreadID;

    /**
     * Volatile so values written by worker threads are visible to the thread that runs
     * synchronizeAppearanceThreads without extra locking.
     */
    private volatile float frontAppearanceScore = -1f;
    private volatile float frontPhotocopyScore = -1f;
    private volatile float backAppearanceScore = -1f;
    private volatile float backPhotocopyScore = -1f;
    private volatile float validationFaceLaserMarkScore = -1f;

    private volatile MobbScanValidationState validationFrontAppearance = MobbScanValidationState.NOT_CHECKED;
    private volatile MobbScanValidationState validationFrontNotPhotocopy = MobbScanValidationState.NOT_CHECKED;
    private volatile MobbScanValidationState validationBackAppearance = MobbScanValidationState.NOT_CHECKED;
    private volatile MobbScanValidationState validationBackNotPhotocopy = MobbScanValidationState.NOT_CHECKED;

    public void synchronizeAppearanceThreads(IDDocument documentFront, IDDocument documentBack) {
        // Scans every live thread in the JVM and matches by name, so a worker that already ended
        // is simply not found and its current values are copied without waiting; two live threads
        // sharing a name are each joined.
        for(Thread currentThread: Thread.getAllStackTraces().keySet()) {
            if(currentThread.getName().equals(getBackAppearanceThreadID())) {
                try {
                    // Waits at most 5000 ms per matched thread, so with both workers found the
                    // call can block for up to about 10 seconds.
                    currentThread.join(5000);
                    // A score still at -1f after the join means the worker has not stored its
                    // result, so it is interrupted; any value it writes after the copy below does
                    // not reach the document.
                    if(backAppearanceScore == -1f) {
                        LOG.warn("Back appearance thread did not finish on time and was forced to interrupt");
                        currentThread.interrupt();
                    }
                } catch (InterruptedException e) {
                    LOG.warn("Back appearance thread was interrupted externally");
                    // Restores the interrupt flag; since the flag stays set, a later join in the
                    // loop throws at once, so the remaining fields are copied without further
                    // waiting.
                    Thread.currentThread().interrupt();
                }
            }
            if(currentThread.getName().equals(getFrontAppearanceThreadID())) {
                try {
                    currentThread.join(5000);
                    // The front thread is judged finished by its photocopy score, not its
                    // appearance score, so a front appearance score still at -1f does not by
                    // itself cause an interrupt.
                    if(frontPhotocopyScore == -1f) {
                        LOG.warn("Front appearance thread did not finish on time and was forced to interrupt");
                        currentThread.interrupt();
                    }
                } catch (InterruptedException e) {
                    LOG.warn("Front appearance thread was interrupted externally");
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Null documents are skipped, so one side can be synchronized alone; the face laser mark
        // score goes only to the front document.
        if(documentFront != null) {
            documentFront.setValidationFrontAppearanceScore(frontAppearanceScore);
            documentFront.setValidationFrontPhotocopyScore(frontPhotocopyScore);
            documentFront.setValidationFrontAppearance(validationFrontAppearance);
            documentFront.setValidationFrontNotPhotocopy(validationFrontNotPhotocopy);
            documentFront.setValidationFaceLaserMarkScore(validationFaceLaserMarkScore);
        }
        if(documentBack != null) {
            documentBack.setValidationBackAppearanceScore(backAppearanceScore);
            documentBack.setValidationBackPhotocopyScore(backPhotocopyScore);
            documentBack.setValidationBackAppearance(validationBackAppearance);
            documentBack.setValidationBackNotPhotocopy(validationBackNotPhotocopy);
        }
    }

    public String getFrontAppearanceThreadID() {
        return frontAppearanceThreadID;
    }

    public void setFrontAppearanceThreadID(String frontAppearanceThreadID) {
        this.frontAppearanceThreadID = frontAppearanceThreadID;
    }

    public String getBackAppearanceThreadID() {
        return backAppearanceThreadID;
    }

    public void setBackAppearanceThreadID(String backAppearanceThreadID) {
        this.backAppearanceThreadID = backAppearanceThreadID;
    }

    public float getFrontAppearanceScore() {
        return frontAppearanceScore;
    }

    public void setFrontAppearanceScore(float frontAppearanceScore) {
        this.frontAppearanceScore = frontAppearanceScore;
    }

    public float getBackAppearanceScore() {
        return backAppearanceScore;
    }

    public void setBackAppearanceScore(float backAppearanceScore) {
        this.backAppearanceScore = backAppearanceScore;
    }

    public float getFrontPhotocopyScore() {
        return frontPhotocopyScore;
    }

    public void setFrontPhotocopyScore(float frontPhotocopyScore) {
        this.frontPhotocopyScore = frontPhotocopyScore;
    }

    public float getBackPhotocopyScore() {
        return backPhotocopyScore;
    }

    public void setBackPhotocopyScore(float backPhotocopyScore) {
        this.backPhotocopyScore = backPhotocopyScore;
    }

    public float getValidationFaceLaserMarkScore() {
        return validationFaceLaserMarkScore;
    }

    public void setValidationFaceLaserMarkScore(float validationFaceLaserMarkScore) {
        this.validationFaceLaserMarkScore = validationFaceLaserMarkScore;
    }

    public MobbScanValidationState getValidationFrontAppearance() {
        return validationFrontAppearance;
    }

    public void setValidationFrontAppearance(MobbScanValidationState validationFrontAppearance) {
        this.validationFrontAppearance = validationFrontAppearance;
    }

    public MobbScanValidationState getValidationFrontNotPhotocopy() {
        return validationFrontNotPhotocopy;
    }

    public void setValidationFrontNotPhotocopy(MobbScanValidationState validationFrontNotPhotocopy) {
        this.validationFrontNotPhotocopy = validationFrontNotPhotocopy;
    }

    public MobbScanValidationState getValidationBackAppearance() {
        return validationBackAppearance;
    }

    public void setValidationBackAppearance(MobbScanValidationState validationBackAppearance) {
        this.validationBackAppearance = validationBackAppearance;
    }

    public MobbScanValidationState getValidationBackNotPhotocopy() {
        return validationBackNotPhotocopy;
    }

    public void setValidationBackNotPhotocopy(MobbScanValidationState validationBackNotPhotocopy) {
        this.validationBackNotPhotocopy = validationBackNotPhotocopy;
    }
}
