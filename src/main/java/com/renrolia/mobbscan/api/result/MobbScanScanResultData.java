package com.renrolia.mobbscan.api.result;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanImageType;
import com.renrolia.mobbscan.document.IDDocument;

import java.io.File;

public class MobbScanScanResultData {

    /**
     * Document side scanned.
     */
    protected MobbScanDocumentSide documentSide;

    /**
     * Id document with the information extracted.
     */
    protected IDDocument idDocument;

    /**
     * Get the document side scanned.
     *
     * @return Returns the MobbScanDocumentSide.
     */
    public MobbScanDocumentSide getDocumentSide() {
        return this.documentSide;
    }

    /**
     * Get the ID document extracted.
     *
     * @return A filled IDDocument if the extraction success.
     */
    public IDDocument getIdDocument() {
        return this.idDocument;
    }

    /**
     * Reads the JPEG saved under the app files directory in "scannedData", named after imageType,
     * e.g. FACE_NOW gives "scannedData/FACE_NOW.jpg". The file name is built only from imageType.
     */
    public Bitmap getImage(String scanId, MobbScanImageType imageType) {
        String path = MobbScanAPI.getInstance().getContext().getFilesDir().getAbsolutePath()
                + File.separator + "scannedData";
        String fileName = path + File.separator + imageType.toString() + ".jpg";

        // BitmapFactory.decodeFile returns null when the file is absent or cannot be decoded, so
        // callers must handle a null image.
        return BitmapFactory.decodeFile(fileName);
    }

    /**
     * Sets the document side scanned.
     *
     * @param documentSide document side scanned.
     */
    public void setDocumentSide(MobbScanDocumentSide documentSide) {
        this.documentSide = documentSide;
    }

    /**
     * Sets the ID document data.
     *
     * @param idDocument filled IDDocument entity.
     */
    public void setIdDocument(IDDocument idDocument) {
        this.idDocument = idDocument;
    }

}
