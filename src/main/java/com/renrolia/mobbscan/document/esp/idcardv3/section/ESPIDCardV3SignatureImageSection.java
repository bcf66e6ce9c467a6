package com.renrolia.mobbscan.document.esp.idcardv3.section;

import com.renrolia.mobbscan.document.IDDocumentImageSection;

/**
 * Image section of the Spanish ID card v3: its signature.
 */
public class ESPIDCardV3SignatureImageSection extends IDDocumentImageSection {
}
