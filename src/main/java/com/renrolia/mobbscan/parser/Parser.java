package com.renrolia.mobbscan.parser;

import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.tools.DocumentRawData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the fields of a document section from the lines the OCR engine read in it.
 */
public abstract class Parser {

    /**
     * @return the lines to parse; by default the lines the OCR read, as they are
     */
    public List<String> getLines(DocumentRawData documentRawData) {
        return getRawLines(documentRawData);
    }

    /**
     * Sets the fields found in the lines on the document (a helper around the country document).
     */
    public abstract void parse(List<String> lines, IDDocument document);

    /**
     * @return the lines the OCR read, or an empty list when it read none
     */
    protected List<String> getRawLines(DocumentRawData documentRawData) {
        List<String> lines = documentRawData.getOcrResult();
        return lines != null ? lines : new ArrayList<String>();
    }
}
