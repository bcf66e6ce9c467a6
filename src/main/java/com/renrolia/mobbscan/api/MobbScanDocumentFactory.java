package com.renrolia.mobbscan.api;

import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.chl.idcarde.CHLIDCardE;
import com.renrolia.mobbscan.document.col.idcardext.COLIDCardExt;
import com.renrolia.mobbscan.document.idn.IDNIDCard;
import com.renrolia.mobbscan.pojos.result.ResultCHLIDCardE;
import com.renrolia.mobbscan.pojos.result.ResultCOLIDCardExt;
import com.renrolia.mobbscan.pojos.result.ResultIDCard;
import com.renrolia.mobbscan.pojos.result.ResultIDDocumentMRZ;
import com.renrolia.mobbscan.pojos.result.ResultIDNIDCard;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes the document and the result class of each document type. The Chilean card E, the
 * Colombian foreigner's card and the Indonesian card have their own; any other type is a plain
 * {@link IDDocument} with a result holding the document read and the common data.
 */
public final class MobbScanDocumentFactory {

    /** Documents of one page (passports), scanned as their back. */
    private static final List<MobbScanDocumentType> ONE_SIDED = Arrays.asList(MobbScanDocumentType.TD3,
            MobbScanDocumentType.TD3Passport, MobbScanDocumentType.Passport_TD3, MobbScanDocumentType.PASSPORT_TD3,
            MobbScanDocumentType.IDDocumentMRZ);

    private MobbScanDocumentFactory() {
    }

    /**
     * @return a new empty document of the type, or null for no type
     */
    public static IDDocument getDocument(MobbScanDocumentType documentType) {
        if (documentType == null) {
            return null;
        }
        switch (documentType) {
            case CHLIDCardE:
                return new CHLIDCardE();
            case COLIDCardExt:
                return new COLIDCardExt();
            case IDNIDCard:
                return new IDNIDCard();
            default:
                IDDocument document = new IDDocument();
                document.setDocumentType(documentType);
                return document;
        }
    }

    /**
     * @return an empty result of the type, or null for no type
     */
    public static ResultIDCard getResultIDCard(MobbScanDocumentType documentType) {
        return getResultIDCard(documentType, null, null);
    }

    /**
     * @return a result of the type filled with the document read from a side, or null for no type
     */
    public static ResultIDCard getResultIDCard(MobbScanDocumentType documentType, MobbScanDocumentSide side, IDDocument document) {
        if (documentType == null) {
            return null;
        }
        switch (documentType) {
            case CHLIDCardE:
                return new ResultCHLIDCardE(document, side);
            case COLIDCardExt:
                return new ResultCOLIDCardExt(document, side);
            case IDNIDCard:
                return new ResultIDNIDCard(document, side);
            case IDDocumentMRZ:
                return new ResultIDDocumentMRZ(document, side);
            default:
                return new ResultDocument(document, side);
        }
    }

    /**
     * @return the images a scan of the type keeps: its sides (the back only for one page), the
     * face and signature, and its codes
     */
    public static List<MobbScanImageType> getAvailableImages(MobbScanDocumentType documentType) {
        List<MobbScanImageType> images = new ArrayList<>();
        if (!ONE_SIDED.contains(documentType)) {
            images.add(MobbScanImageType.FRONT);
        }
        images.addAll(Arrays.asList(MobbScanImageType.BACK, MobbScanImageType.FACE_DOCUMENT, MobbScanImageType.SIGNATURE));
        if (documentType == MobbScanDocumentType.CHLIDCardE) {
            images.add(MobbScanImageType.QRCode);
        } else if (documentType == MobbScanDocumentType.COLIDCardExt) {
            images.add(MobbScanImageType.PDF417);
        }
        return images;
    }

    /**
     * Result of a document with no result class of its own: the document its sections read (of
     * its class, with their fields) and the common data. Nothing more goes to JSON.
     */
    private static final class ResultDocument extends ResultIDCard {

        private IDDocument document;

        ResultDocument(IDDocument document, MobbScanDocumentSide side) {
            if (document instanceof IDDocumentHelper) {
                this.document = ((IDDocumentHelper) document).getDocument();
            }
            fillDocument(document, side);
        }

        @Override
        public IDDocument getDocument() {
            if (document == null) {
                document = new IDDocument();
            }
            return document;
        }

        /**
         * A document of no specific kind has no field beyond the common ones.
         */
        @Override
        public void appendSpecificFields2JsonDocument(JSONObject jsonDocument) {
        }

        @Override
        public void fillWithJSONObject(JSONObject jsonDocument, IDDocument currentDocument) {
            fillCommonBackFieldsWithJSONObject(currentDocument, jsonDocument);
        }
    }
}
