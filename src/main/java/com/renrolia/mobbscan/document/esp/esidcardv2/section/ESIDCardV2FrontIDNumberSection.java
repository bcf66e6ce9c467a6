package com.renrolia.mobbscan.document.esp.esidcardv2.section;

import com.renrolia.mobbscan.document.IDDocumentTextSection;

/**
 * Text section of the Spanish ID card v2: its front ID number.
 */
public class ESIDCardV2FrontIDNumberSection extends IDDocumentTextSection {
}
