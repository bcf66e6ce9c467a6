package com.renrolia.mobbscan.api.detection.engines.document;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.detection.engines.ApiEngine;
import com.renrolia.mobbscan.api.detection.engines.StatusListener;

/**
 * An engine that looks for a side of a document of a type. It reports to its status listener.
 */
public abstract class DocumentApiEngine extends ApiEngine {

    protected MobbScanDocumentSide documentSide;

    protected MobbScanDocumentType documentType;

    protected StatusListener statusListener;

    /**
     * Prepares the engine for a new detection, before it is started.
     */
    public void initialize(MobbScanDocumentSide documentSide, MobbScanDocumentType documentType) {
        this.documentSide = documentSide;
        this.documentType = documentType;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }
}
