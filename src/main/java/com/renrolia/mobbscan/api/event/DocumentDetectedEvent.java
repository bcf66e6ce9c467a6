package com.renrolia.mobbscan.api.event;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;

/**
 * Posted on the EventBus by a document screen: the side it detected and, for a document with a
 * special code (a PDF417 barcode), the code's text and whether the side is to be scanned.
 */
public class DocumentDetectedEvent extends DetectedEvent {

    private MobbScanDocumentSide side;

    private boolean documentWithSpecialCode;

    private boolean performScan;

    private String specialCodeContent;

    public MobbScanDocumentSide getSide() {
        return side;
    }

    public void setSide(MobbScanDocumentSide side) {
        this.side = side;
    }

    public boolean isDocumentWithSpecialCode() {
        return documentWithSpecialCode;
    }

    public void setDocumentWithSpecialCode(boolean documentWithSpecialCode) {
        this.documentWithSpecialCode = documentWithSpecialCode;
    }

    public boolean isPerformScan() {
        return performScan;
    }

    public void setPerformScan(boolean performScan) {
        this.performScan = performScan;
    }

    /**
     * @return the text of the special code, null when none was read
     */
    public String getSpecialCodeContent() {
        return specialCodeContent;
    }

    public void setSpecialCodeContent(String specialCodeContent) {
        this.specialCodeContent = specialCodeContent;
    }
}
