package com.renrolia.mobbscan.api.detection.engines.document;

import com.renrolia.mobbscan.api.MobbScanDocumentType;

import org.opencv.core.Rect;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Where the PDF417 barcode lies on the side of a document that carries it, per document type:
 * the part of the document image that is read. A type whose place is not known is read whole.
 */
public class Pdf417RoiDetector {

    /** Left, top, right and bottom of each region, as fractions of the document image. */
    private static final float[] UPPER_PART = {0, 0, 1, 0.6f};
    private static final float[] LOWER_PART = {0, 0.4f, 1, 1};
    private static final float[] WHOLE = {0, 0, 1, 1};

    private static final Map<MobbScanDocumentType, float[]> REGIONS = new EnumMap<>(MobbScanDocumentType.class);

    static {
        // Colombian and Chilean cards carry it above, Costa Rican, Panamanian and Peruvian cards and
        // the Salvadoran driving licences below.
        for (MobbScanDocumentType type : Arrays.asList(MobbScanDocumentType.COLIDCard, MobbScanDocumentType.COLIDCardV3,
                MobbScanDocumentType.COLIDCardExt, MobbScanDocumentType.CHLIDCard)) {
            REGIONS.put(type, UPPER_PART);
        }
        for (MobbScanDocumentType type : Arrays.asList(MobbScanDocumentType.CRIIDCard, MobbScanDocumentType.CRIIDCardV1,
                MobbScanDocumentType.CRIIDCardV2, MobbScanDocumentType.PANIDCard, MobbScanDocumentType.PANIDCardV1,
                MobbScanDocumentType.PANIDCardV2, MobbScanDocumentType.PERIDCard, MobbScanDocumentType.PERIDCardV1,
                MobbScanDocumentType.SLVDrivingLicense, MobbScanDocumentType.SLVDrivingLicenseV1,
                MobbScanDocumentType.SLVDrivingLicenseV2)) {
            REGIONS.put(type, LOWER_PART);
        }
    }

    /**
     * @param type   type of the document, or null when it is not known
     * @param width  width of the document image in pixels
     * @param height height of the document image in pixels
     * @return the region of the barcode in pixels of the image, inside it
     */
    public Rect getPdf417RegionOfInterest(MobbScanDocumentType type, int width, int height) {
        float[] region = REGIONS.getOrDefault(type, WHOLE);
        int left = Math.round(region[0] * width);
        int top = Math.round(region[1] * height);
        return new Rect(left, top, Math.round(region[2] * width) - left, Math.round(region[3] * height) - top);
    }
}
