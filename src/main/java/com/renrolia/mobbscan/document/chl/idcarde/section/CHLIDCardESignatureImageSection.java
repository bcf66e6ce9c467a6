package com.renrolia.mobbscan.document.chl.idcarde.section;

import com.renrolia.mobbscan.document.IDDocumentImageSection;

/**
 * Image section of the Chilean ID card E: its signature.
 */
public class CHLIDCardESignatureImageSection extends IDDocumentImageSection {
}
