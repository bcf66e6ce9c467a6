package com.renrolia.mobbscan.document.esp.esidcardv2.section;

import com.renrolia.mobbscan.document.IDDocumentTextSection;

/**
 * Text section of the Spanish ID card v2: its front name.
 */
public class ESIDCardV2FrontNameSection extends IDDocumentTextSection {
}
