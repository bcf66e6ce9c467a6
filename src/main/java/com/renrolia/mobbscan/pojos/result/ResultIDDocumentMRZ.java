package com.renrolia.mobbscan.pojos.result;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.iddocumentmrz.IDDocumentMRZ;

import org.json.simple.JSONObject;

/**
 * Result of a document read from its MRZ: the common data and the MRZ's ICAO format.
 */
public class ResultIDDocumentMRZ extends ResultIDCard {

    private static final String FIELD_ICAO_DOCUMENT_TYPE = "icaoDocumentType";

    /** No initializer: the superclass constructor fills the document it gets here first. */
    private IDDocumentMRZ document;

    public ResultIDDocumentMRZ(IDDocument document, MobbScanDocumentSide side) {
        super(document, side);
        IDDocumentMRZ read = mrzDocument(document);
        if (read != null) {
            getDocument().setIcaoDocumentType(read.getIcaoDocumentType());
        }
    }

    @Override
    public IDDocumentMRZ getDocument() {
        if (document == null) {
            document = new IDDocumentMRZ();
        }
        return document;
    }

    @Override
    public void appendSpecificFields2JsonDocument(JSONObject jsonDocument) {
        jsonDocument.put(FIELD_ICAO_DOCUMENT_TYPE, getDocument().getIcaoDocumentType());
    }

    @Override
    public void fillWithJSONObject(JSONObject jsonDocument, IDDocument currentDocument) {
        JSONObject read = fillCommonBackFieldsWithJSONObject(currentDocument, jsonDocument);
        if (mrzDocument(currentDocument) != null) {
            mrzDocument(currentDocument).setIcaoDocumentType((String) read.get(FIELD_ICAO_DOCUMENT_TYPE));
        }
    }

    /**
     * @return the MRZ document, itself or inside a helper, or null
     */
    private static IDDocumentMRZ mrzDocument(IDDocument document) {
        IDDocument inner = document instanceof IDDocumentHelper ? ((IDDocumentHelper) document).getDocument() : document;
        return inner instanceof IDDocumentMRZ ? (IDDocumentMRZ) inner : null;
    }
}
