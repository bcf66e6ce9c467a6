package com.renrolia.mobbscan.api.detection.pojo.result;

import com.renrolia.mobbscan.document.IDDocument;

/**
 * Posted on the EventBus for each frame a scan operation reads: the document read in it (for an
 * MRZ operation an IDDocumentMRZ, whose MRZ is null when none was read).
 */
public class DocumentScanResult {

    private final IDDocument document;

    public DocumentScanResult(IDDocument document) {
        this.document = document;
    }

    public IDDocument getDocument() {
        return document;
    }
}
