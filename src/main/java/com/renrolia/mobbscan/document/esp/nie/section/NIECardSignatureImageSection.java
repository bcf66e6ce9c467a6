package com.renrolia.mobbscan.document.esp.nie.section;

import com.renrolia.mobbscan.document.IDDocumentImageSection;

/**
 * Image section of the Spanish foreigner identity card (NIE): its signature.
 */
public class NIECardSignatureImageSection extends IDDocumentImageSection {
}
