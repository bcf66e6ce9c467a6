package com.renrolia.mobbscan.document.esp.idcardv3.section;

import com.renrolia.mobbscan.document.IDDocumentImageSection;

/**
 * Image section of the Spanish ID card v3: its face.
 */
public class ESPIDCardV3FaceImageSection extends IDDocumentImageSection {
}
