package com.renrolia.mobbscan.document;

import com.renrolia.mobbscan.api.MobbScanImageBuilder;
import com.renrolia.mobbscan.tools.DocumentRawData;

/**
 * A part of an ID document read on its own (a text field, a photo, the MRZ).
 */
public abstract class IDDocumentSection {

    /**
     * Reads the section of the raw data's image into the document.
     *
     * @return true when the section is complete
     */
    public abstract boolean scan(DocumentRawData documentRawData, IDDocument document, MobbScanImageBuilder builder);
}
