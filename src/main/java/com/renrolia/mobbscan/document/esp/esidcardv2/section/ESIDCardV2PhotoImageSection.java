package com.renrolia.mobbscan.document.esp.esidcardv2.section;

import com.renrolia.mobbscan.document.IDDocumentImageSection;

/**
 * Image section of the Spanish ID card v2: its photo.
 */
public class ESIDCardV2PhotoImageSection extends IDDocumentImageSection {
}
