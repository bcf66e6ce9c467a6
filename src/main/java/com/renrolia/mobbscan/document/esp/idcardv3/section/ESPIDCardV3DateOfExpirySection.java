package com.renrolia.mobbscan.document.esp.idcardv3.section;

import com.renrolia.mobbscan.document.IDDocumentTextSection;

/**
 * Text section of the Spanish ID card v3: its date of expiry.
 */
public class ESPIDCardV3DateOfExpirySection extends IDDocumentTextSection {
}
