package com.renrolia.mobbscan.api.detection.pojo.document;

import android.graphics.Bitmap;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.document.IDDocument;

/**
 * Data of a document detection: the side looked for, the document (with its type) and its image
 * cropped from the frame. The image is null when no document was captured.
 */
public class DocumentResultData {

    private final MobbScanDocumentSide documentSide;

    private IDDocument document;

    private final Bitmap image;

    public DocumentResultData(MobbScanDocumentSide documentSide, IDDocument document, Bitmap image) {
        this.documentSide = documentSide;
        this.document = document;
        this.image = image;
    }

    public MobbScanDocumentSide getDocumentSide() {
        return documentSide;
    }

    public IDDocument getDocument() {
        return document;
    }

    public void setDocument(IDDocument document) {
        this.document = document;
    }

    public Bitmap getImage() {
        return image;
    }
}
