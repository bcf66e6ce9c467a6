package com.renrolia.mobbscan.document;

import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.MobbScanImageBuilder;

/**
 * Classifier of one side of a document into the version of its family that it shows (for
 * example an ESPIDCard side into ESPIDCardV2 or ESPIDCardV3), from the side's images. The
 * scanning engine's image classifier implements it; the ID card scan service combines the
 * answers of both sides.
 */
public interface IDDocumentService {

    /**
     * @param side IDCardScanService.FRONT_SIDE or BACK_SIDE
     * @param generalType the family asked for, such as ESPIDCard or MEXIDCard
     * @return the version seen, or the family's generic type when none can be told
     */
    MobbScanDocumentType classifyDocument(IDDocumentRawData raw, int side, String generalType, int cameraType,
            MobbScanImageBuilder mobbScanImageBuilder);
}
