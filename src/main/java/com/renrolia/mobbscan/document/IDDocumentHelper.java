package com.renrolia.mobbscan.document;

/**
 * Working copy of a document while its sections are read. It wraps the concrete document (the
 * country model, which parsers fill with its own fields) and holds the common fields as read, each
 * with its validation state, the distance of each corrected value to its reference, and the
 * intermediate values of the parsers (MRZ pieces, administrative divisions).
 */
public class IDDocumentHelper extends IDDocument {

    private final IDDocument document;

    private final IDDocumentHelperDistances distances = new IDDocumentHelperDistances();

    private String documentCode;
    private String city;
    private String placeOfBirth;
    private String adSecondLevel;
    private String mrzLine1;
    private String mrzLine2;
    private String mrzLine3;
    private String mrzOptionalDataElementsUpplerLine;
    private String mrzOptionalDataElementsLowerLine;
    private boolean nameTruncated;

    public IDDocumentHelper(IDDocument document) {
        this.document = document;
    }

    public IDDocument getDocument() {
        return document;
    }

    public IDDocumentHelperDistances getDistances() {
        return distances;
    }

    public String getDocumentCode() {
        return documentCode;
    }

    public void setDocumentCode(String documentCode) {
        this.documentCode = documentCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    /**
     * @return the second-level administrative division (province, municipality) a place was
     *         corrected to
     */
    public String getAdSecondLevel() {
        return adSecondLevel;
    }

    public void setAdSecondLevel(String adSecondLevel) {
        this.adSecondLevel = adSecondLevel;
    }

    public String getMrzLine1() {
        return mrzLine1;
    }

    public void setMrzLine1(String mrzLine1) {
        this.mrzLine1 = mrzLine1;
    }

    public String getMrzLine2() {
        return mrzLine2;
    }

    public void setMrzLine2(String mrzLine2) {
        this.mrzLine2 = mrzLine2;
    }

    public String getMrzLine3() {
        return mrzLine3;
    }

    public void setMrzLine3(String mrzLine3) {
        this.mrzLine3 = mrzLine3;
    }

    /**
     * @return the optional data elements of the MRZ's first line
     */
    public String getMrzOptionalDataElementsUpplerLine() {
        return mrzOptionalDataElementsUpplerLine;
    }

    public void setMrzOptionalDataElementsUpplerLine(String mrzOptionalDataElementsUpplerLine) {
        this.mrzOptionalDataElementsUpplerLine = mrzOptionalDataElementsUpplerLine;
    }

    /**
     * @return the optional data elements of the MRZ's second line
     */
    public String getMrzOptionalDataElementsLowerLine() {
        return mrzOptionalDataElementsLowerLine;
    }

    public void setMrzOptionalDataElementsLowerLine(String mrzOptionalDataElementsLowerLine) {
        this.mrzOptionalDataElementsLowerLine = mrzOptionalDataElementsLowerLine;
    }

    /**
     * @return true when the MRZ names field was full, so the name may be cut
     */
    public boolean isNameTruncated() {
        return nameTruncated;
    }

    public void setNameTruncated(boolean nameTruncated) {
        this.nameTruncated = nameTruncated;
    }
}
