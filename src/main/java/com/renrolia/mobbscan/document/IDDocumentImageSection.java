package com.renrolia.mobbscan.document;

import com.renrolia.mobbscan.api.MobbScanImageBuilder;
import com.renrolia.mobbscan.tools.DocumentRawData;
import com.renrolia.mobbscan.tools.OpenCVUtils;
import com.renrolia.mobbscan.tools.Rect;

/**
 * A section holding a picture (photo, signature, fingerprint, the MRZ zone, a code): scanning cuts
 * it out of the detected document image into an image of the scan named after the section's field.
 */
public class IDDocumentImageSection extends IDDocumentSection {

    private OpenCVUtils openCVUtils;

    private String fieldName;

    private Rect rect;

    /**
     * @return true: the picture is taken as it is
     */
    @Override
    public boolean scan(DocumentRawData documentRawData, IDDocument document, MobbScanImageBuilder builder) {
        openCVUtils.getCrop().cropImage(((IDDocumentRawData) documentRawData).getDetectedDocumentImage(),
                builder.createMobbScanImage(fieldName), rect);
        return true;
    }

    public void setOpenCVUtils(OpenCVUtils openCVUtils) {
        this.openCVUtils = openCVUtils;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Places the section in the detected document image, in pixels.
     */
    public void setCoordinates(int left, int top, int width, int height) {
        this.rect = new Rect(left, top, width, height);
    }
}
