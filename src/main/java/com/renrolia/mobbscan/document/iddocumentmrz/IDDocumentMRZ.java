package com.renrolia.mobbscan.document.iddocumentmrz;

import com.renrolia.mobbscan.document.IDDocument;

/**
 * A document read from its machine-readable zone alone (ICAO 9303). Read inside an
 * IDDocumentHelper, which holds the MRZ's fields and lines (joined); this holds its ICAO format.
 */
public class IDDocumentMRZ extends IDDocument {

    private String icaoDocumentType;

    /**
     * @return "TD1" (cards, three lines), "TD2" or "TD3" (passports, two lines), or null
     */
    public String getIcaoDocumentType() {
        return icaoDocumentType;
    }

    public void setIcaoDocumentType(String icaoDocumentType) {
        this.icaoDocumentType = icaoDocumentType;
    }
}
