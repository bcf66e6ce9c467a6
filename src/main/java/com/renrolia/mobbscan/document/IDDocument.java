package com.renrolia.mobbscan.document;

import com.renrolia.mobbscan.api.MobbScanDocumentType;

/**
 * Identity document with the information extracted from it. For now it holds its document type;
 * the fields read from each document come with the engine.
 */
public class IDDocument {

    private MobbScanDocumentType documentType;

    public MobbScanDocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(MobbScanDocumentType documentType) {
        this.documentType = documentType;
    }
}
