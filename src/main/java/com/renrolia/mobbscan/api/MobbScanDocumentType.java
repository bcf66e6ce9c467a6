package com.renrolia.mobbscan.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** List of document types the scan process knows. The name of each type is its value on the wire. */
public enum MobbScanDocumentType {

    /** Generic formats of machine-readable documents (ICAO 9303) and their generic documents. */
    TD1, TD2, TD3, TD1IDCard, TD2IDCard, TD3Passport, Passport_TD3, PASSPORT_TD3, IDDocumentMRZ,

    /** Spain. */
    ESP, ESPIDCard, ESPIDCardV1, ESPIDCardV2, ESPIDCardV3, ESPIDCardV4, ESPIDCardRP, ESPIDCardTIE, NIE,
    ESPResidencePermit, ESPResidencePermitV1, ESPResidencePermitV2, ESPResidencePermitV3, ESPDrivingLicense,

    /** Germany. */
    DEU, DEUIDCard, DEUIDCardV1, DEUIDCardV2, DEUIDCardAF, DEUResidencePermit,

    /** Portugal. */
    PRT, PRTIDCard, PRTIDCardRT, PRTDrivingLicense,

    /** Other European identity cards. */
    AUTIDCard, BGRIDCard, CHEIDCard, HRVIDCard, ITAIDCard, POLIDCard, ROUIDCard,

    /** European driving licenses: the generic one and one per country. */
    EURDrivingLicense, AUTDrivingLicense, BELDrivingLicense, BGRDrivingLicense, CHEDrivingLicense,
    CYPDrivingLicense, CZEDrivingLicense, DNKDrivingLicense, ESTDrivingLicense, FINDrivingLicense,
    FRADrivingLicense, GBRDrivingLicense, GRCDrivingLicense, HRVDrivingLicense, HUNDrivingLicense,
    IRLDrivingLicense, ISLDrivingLicense, ISRDrivingLicense, ITADrivingLicense, LTUDrivingLicense,
    LUXDrivingLicense, LVADrivingLicense, MLTDrivingLicense, NLDDrivingLicense, NORDrivingLicense,
    POLDrivingLicense, ROUDrivingLicense, SVKDrivingLicense, SVNDrivingLicense, SWEDrivingLicense,

    /** Mexico. */
    MEXIDCard, MEXIDCardLite, MEXIDCardC, MEXIDCardCLite, MEXIDCardD, MEXIDCardDEFLite, MEXIDCardE,
    MEXIDCardGH,

    /** El Salvador. */
    SLV, SLVIDCard, SLVIDCardV1, SLVIDCardV2, SLVIDCardCA4, SLVIDCardNIT, SLVDrivingLicense,
    SLVDrivingLicenseV1, SLVDrivingLicenseV2,

    /** Other American identity cards. */
    CHLIDCard, CHLIDCardE, COLIDCard, COLIDCardExt, COLIDCardV3, CRIIDCard, CRIIDCardV1, CRIIDCardV2,
    CUBIDCard, GTM, GTMIDCard, PERIDCard, PERIDCardV1, PERIDCardE,

    /** Asia. */
    IDNIDCard, MYSIDCard, PAN, PANIDCard, PANIDCardV1, PANIDCardV2,

    /** Type not known. */
    UNKNOWN;

    /** Spanish residence permits and the cards of foreign residents (NIE family). */
    private static final List<MobbScanDocumentType> NIE_DOCUMENTS = Arrays.asList(NIE, ESPIDCardRP,
            ESPIDCardTIE, ESPResidencePermit, ESPResidencePermitV1, ESPResidencePermitV2, ESPResidencePermitV3);

    /**
     * @return the value of the type, as the server and the results name it
     */
    public String getValue() {
        return name();
    }

    /**
     * Gets the document type of a value, ignoring case.
     *
     * @param value value of a document type
     * @return the document type, or null if no type has that value
     */
    public static MobbScanDocumentType getMobbScanDocumentType(String value) {
        if (value == null) {
            return null;
        }
        for (MobbScanDocumentType type : values()) {
            if (type.getValue().equalsIgnoreCase(value.trim())) {
                return type;
            }
        }
        return null;
    }

    /**
     * Check if a value names a Spanish foreigner's document (NIE, residence permit, TIE).
     *
     * @param value value of a document type
     * @return true for the NIE family
     */
    public static boolean isNIEDocument(String value) {
        return NIE_DOCUMENTS.contains(getMobbScanDocumentType(value));
    }

    /**
     * Documents that can be scanned: every known type.
     *
     * @return a new list of the types, UNKNOWN left out
     */
    public static List<MobbScanDocumentType> getAvailableDocuments() {
        List<MobbScanDocumentType> documents = new ArrayList<>(Arrays.asList(values()));
        documents.remove(UNKNOWN);
        return documents;
    }
}
