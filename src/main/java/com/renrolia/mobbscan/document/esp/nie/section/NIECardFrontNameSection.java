package com.renrolia.mobbscan.document.esp.nie.section;

import com.renrolia.mobbscan.document.IDDocumentTextSection;

/**
 * Text section of the Spanish foreigner identity card (NIE): its front name.
 */
public class NIECardFrontNameSection extends IDDocumentTextSection {
}
