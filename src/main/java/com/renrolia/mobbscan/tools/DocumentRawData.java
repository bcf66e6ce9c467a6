package com.renrolia.mobbscan.tools;

import java.util.List;

/**
 * The raw data a parser reads: the lines the OCR engine read from a section.
 */
public class DocumentRawData {

    private List<String> ocrResult;

    public List<String> getOcrResult() {
        return ocrResult;
    }

    public void setOcrResult(List<String> ocrResult) {
        this.ocrResult = ocrResult;
    }
}
