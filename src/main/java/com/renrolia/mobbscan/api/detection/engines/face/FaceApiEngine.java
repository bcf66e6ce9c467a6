package com.renrolia.mobbscan.api.detection.engines.face;

import com.renrolia.mobbscan.api.detection.engines.ApiEngine;
import com.renrolia.mobbscan.api.detection.engines.StatusListener;

/**
 * An engine that looks for a face. It reports to its status listener.
 */
public abstract class FaceApiEngine extends ApiEngine {

    protected StatusListener statusListener;

    /**
     * Prepares the engine for a new detection, before it is started.
     */
    public abstract void initialize();

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }
}
