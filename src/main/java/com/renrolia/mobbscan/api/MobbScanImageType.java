package com.renrolia.mobbscan.api;

import com.renrolia.mobbscan.tools.StringUtils;

/**List of image types related to the scan process  (both images to be scanned or resulted). */
public enum MobbScanImageType {
    /**Front image.  */
    FRONT("front"),

    /**Back image.  */
    BACK("back"),

    /**MRZ data image.*/
    MRZ("mrz"),

    /**Face document image.  */
    FACE_DOCUMENT("FACE-DOCUMENT"),

    /**Signature image.  */
    SIGNATURE("signature"),

    /**Fingerprint image.  */
    FINGERPRINT("fingerprint"),

    /**PDF417 data image.  */
    PDF417("PDF417"),

    /**Face now image.  */
    FACE_NOW("FACE-NOW"),

    /**QRCode data image.  */
    QRCode("QRCode"),

    /**Forensics Front image */
    FORENSICS_FRONT("frontForensicsAnalysis"),

    /**Forensics Back image */
    FORENSICS_BACK("backForensicsAnalysis"),

    /**Pdf file image */
    PDF_FILE("pdfFile");

    private final String value;

    MobbScanImageType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Check if a mobbScanImageType is an on-demand image type or not
     *
     * @param mobbScanImageType image type to check
     * @return true if image type is On demand
     */
    public static boolean isOnDemandImageType(MobbScanImageType mobbScanImageType) {
        if ((mobbScanImageType != null) &&
                (mobbScanImageType.equals(MobbScanImageType.MRZ) ||
                        mobbScanImageType.equals(MobbScanImageType.FINGERPRINT) ||
                        mobbScanImageType.equals(MobbScanImageType.PDF417) ||
                        mobbScanImageType.equals(MobbScanImageType.QRCode) ||
                        mobbScanImageType.equals(MobbScanImageType.SIGNATURE))){
            return true;
        }
        return false;
    }

    /**
     * Check if a mobbScanImageType is mandatory or not
     *
     * @param mobbScanImageType image type to check
     * @return true if image type is mandatory
     * */
    public static boolean isMandatoryImageType(MobbScanImageType mobbScanImageType) {
        if ((mobbScanImageType != null) &&
            (mobbScanImageType.equals(FRONT) ||
             mobbScanImageType.equals(BACK) ||
             mobbScanImageType.equals(FACE_DOCUMENT) ||
             mobbScanImageType.equals(FACE_NOW)))
        {
            return true;
        }
        return false;
    }

    /**
     * Return MobbScanImageType by String
     *
     * @param imageTypeValue image type to parse
     * @return MobbScanImageType according imageTypeValue, or null if it does not match
     */
    public static MobbScanImageType getMobbScanImageType(String imageTypeValue) {
        if (!StringUtils.isEmpty(imageTypeValue)) {
            if(imageTypeValue.equalsIgnoreCase(FRONT.value)){
                return FRONT;
            }else if(imageTypeValue.equalsIgnoreCase(BACK.value)){
                return BACK;
            }else if(imageTypeValue.equalsIgnoreCase(MRZ.value)){
                return MRZ;
            }else if(imageTypeValue.equalsIgnoreCase(FACE_DOCUMENT.value)) {
                return FACE_DOCUMENT;
            }else if(imageTypeValue.equalsIgnoreCase(FACE_NOW.value)) {
                return FACE_NOW;
            }else if(imageTypeValue.equalsIgnoreCase(SIGNATURE.value)) {
                return SIGNATURE;
            }else if(imageTypeValue.equalsIgnoreCase(FINGERPRINT.value)) {
                return FINGERPRINT;
            }else if(imageTypeValue.equalsIgnoreCase(QRCode.value)) {
                return QRCode;
            }else if(imageTypeValue.equalsIgnoreCase(FORENSICS_FRONT.value)){
                return FORENSICS_FRONT;
            }else if(imageTypeValue.equalsIgnoreCase(FORENSICS_BACK.value)){
                return FORENSICS_BACK;
            }else if(imageTypeValue.equalsIgnoreCase(PDF417.value)){
                return PDF417;
            }else if(imageTypeValue.equalsIgnoreCase(PDF_FILE.value)){
                return PDF_FILE;
            }
        }

        /* Return default */
        return null;

    }
}
