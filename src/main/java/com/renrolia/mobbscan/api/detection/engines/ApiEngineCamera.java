package com.renrolia.mobbscan.api.detection.engines;

/**
 * An engine that drives the camera itself, so the chain asks it to focus when frames are blurry.
 */
public interface ApiEngineCamera {

    /**
     * Focuses the camera on the centre of the frame.
     */
    void forceFocus();
}
