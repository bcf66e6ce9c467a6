package com.renrolia.mobbscan.document.chl.idcarde.section;

import com.renrolia.mobbscan.document.IDDocumentTextSection;

/**
 * Text section of the Chilean ID card E: its professions.
 */
public class CHLIDCardEProfessionsSection extends IDDocumentTextSection {
}
