/*
 * Adds PDF-specific detection details to the base detection result: the document side as a string,
 * the page number and a document confidence.
 */
package com.renrolia.mobbscan.pojos.result.detection;

public class ResultDetectionPDFDNN extends ResultDetectionDNN {

    private String documentSide;
    /**
     * Defaults to 0 when unset; no check ties it to a valid page range.
     */
    private int pdfPage;
    private float documentConfidence;

    public String getDocumentSide() {
        return documentSide;
    }

    public void setDocumentSide(String documentSide) {
        this.documentSide = documentSide;
    }

    public int getPdfPage() {
        return pdfPage;
    }

    public void setPdfPage(int pdfPage) {
        this.pdfPage = pdfPage;
    }

    public float getDocumentConfidence() {
        return documentConfidence;
    }

    public void setDocumentConfidence(float documentConfidence) {
        this.documentConfidence = documentConfidence;
    }
}
