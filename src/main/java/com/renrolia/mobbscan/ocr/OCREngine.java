package com.renrolia.mobbscan.ocr;

import com.renrolia.mobbscan.api.MobbScanImageBuilder;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentSection;
import com.renrolia.mobbscan.tools.DocumentRawData;

/**
 * An OCR engine: it reads the text of a document section.
 */
public interface OCREngine {

    /**
     * Reads the section of the raw data's image and sets the lines read as the raw data's OCR
     * result.
     */
    void scan(DocumentRawData documentRawData, IDDocument document, IDDocumentSection section,
              MobbScanImageBuilder mobbScanImageBuilder);
}
