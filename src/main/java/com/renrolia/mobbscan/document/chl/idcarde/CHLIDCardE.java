package com.renrolia.mobbscan.document.chl.idcarde;

import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;

/**
 * Chilean identity card "E": besides the common data, the QR code of its back (RUN, document
 * number and MRZ), whether it matches the MRZ, and the birth place and profession.
 */
public class CHLIDCardE extends IDDocument {

    /** Data of the card's QR code. */
    public static class QRCode {

        private final String personalNumber;
        private final String documentNumber;
        private final String mrz;

        QRCode(String personalNumber, String documentNumber, String mrz) {
            this.personalNumber = personalNumber;
            this.documentNumber = documentNumber;
            this.mrz = mrz;
        }

        public String getPersonalNumber() {
            return personalNumber;
        }

        public String getDocumentNumber() {
            return documentNumber;
        }

        public String getMrz() {
            return mrz;
        }
    }

    private QRCode qrCode;
    private MobbScanValidationState validationMRZQRCodeMatch = MobbScanValidationState.NOT_CHECKED;
    private String cityOfBirth;
    private String regionOfBirth;
    private String profession;

    public CHLIDCardE() {
        setDocumentType(MobbScanDocumentType.CHLIDCardE);
    }

    public QRCode getQrCode() {
        return qrCode;
    }

    public void fillQrCode(String personalNumber, String documentNumber, String mrz) {
        qrCode = new QRCode(personalNumber, documentNumber, mrz);
    }

    public MobbScanValidationState getValidationMRZQRCodeMatch() {
        return validationMRZQRCodeMatch;
    }

    public void setValidationMRZQRCodeMatch(MobbScanValidationState validationMRZQRCodeMatch) {
        this.validationMRZQRCodeMatch = validationMRZQRCodeMatch;
    }

    /**
     * Compares the RUN read so far with the one of another side: VALID when equal (letters' case,
     * dots and dashes aside), NOT_VALID when not, unchanged when either is missing.
     */
    public void setValidationBothSidesMatchFromDocument(IDDocument otherSide) {
        String run = getPersonalNumber();
        String otherRun = otherSide.getPersonalNumber();
        if (run != null && !run.isEmpty() && otherRun != null && !otherRun.isEmpty()) {
            setValidationBothSidesMatch(run.replaceAll("[.\\-\\s]", "").equalsIgnoreCase(otherRun.replaceAll("[.\\-\\s]", ""))
                    ? MobbScanValidationState.VALID : MobbScanValidationState.NOT_VALID);
        }
    }

    public String getCityOfBirth() {
        return cityOfBirth;
    }

    public void setCityOfBirth(String cityOfBirth) {
        this.cityOfBirth = cityOfBirth;
    }

    public String getRegionOfBirth() {
        return regionOfBirth;
    }

    public void setRegionOfBirth(String regionOfBirth) {
        this.regionOfBirth = regionOfBirth;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }
}
