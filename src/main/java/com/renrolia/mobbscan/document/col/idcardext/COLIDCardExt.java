package com.renrolia.mobbscan.document.col.idcardext;

import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.document.IDDocument;

/**
 * Colombian foreigner's identity card ("cédula de extranjería"): the common data and the data of
 * the PDF417 code on its back.
 */
public class COLIDCardExt extends IDDocument {

    private COLIDCardExtPDF417 colidCardExtPDF417;

    public COLIDCardExt() {
        setDocumentType(MobbScanDocumentType.COLIDCardExt);
    }

    public COLIDCardExtPDF417 getColidCardExtPDF417() {
        return colidCardExtPDF417;
    }

    public void setColidCardExtPDF417(COLIDCardExtPDF417 colidCardExtPDF417) {
        this.colidCardExtPDF417 = colidCardExtPDF417;
    }
}
