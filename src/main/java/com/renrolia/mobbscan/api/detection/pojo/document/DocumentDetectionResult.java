/*
 * Keeps a DocumentResultData as its base's untyped result data and returns it typed through
 * getData.
 */
package com.renrolia.mobbscan.api.detection.pojo.document;

import com.renrolia.mobbscan.api.detection.pojo.BaseDetectionResult;

/**
 * Result of a document engine.
 */
public class DocumentDetectionResult extends BaseDetectionResult {

    public DocumentDetectionResult(DocumentResultData data) {
        setResultData(data);
    }

    public DocumentResultData getData() {
        // The cast holds while the stored data is the DocumentResultData given to the constructor.
        return (DocumentResultData) getResultData();
    }
}
