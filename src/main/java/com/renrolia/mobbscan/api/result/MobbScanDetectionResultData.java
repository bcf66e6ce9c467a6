package com.renrolia.mobbscan.api.result;

import android.graphics.Bitmap;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.document.IDDocument;

/** The document found by detectDocument: its side and its image, cropped from the camera frame. */
public class MobbScanDetectionResultData {

    /**
     * Document side detected.
     */
    protected MobbScanDocumentSide documentSide;

    /**
     * Image of the document.
     */
    protected Bitmap image;

    /**
     * The document read, when the detection reads it (an MRZ scan); else null.
     */
    protected IDDocument idDocument;

    public MobbScanDetectionResultData(MobbScanDocumentSide documentSide, Bitmap image) {
        this.documentSide = documentSide;
        this.image = image;
    }

    public MobbScanDetectionResultData(MobbScanDocumentSide documentSide, Bitmap image, IDDocument idDocument) {
        this(documentSide, image);
        this.idDocument = idDocument;
    }

    /**
     * Get the document side detected.
     *
     * @return Returns the MobbScanDocumentSide.
     */
    public MobbScanDocumentSide getDocumentSide() {
        return documentSide;
    }

    /**
     * Get the image of the document.
     *
     * @return the document cropped from the frame
     */
    public Bitmap getImage() {
        return image;
    }

    /**
     * @return the document read, or null when the detection does not read it
     */
    public IDDocument getIdDocument() {
        return idDocument;
    }
}
