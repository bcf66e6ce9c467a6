package com.renrolia.mobbscan.document.passport.section;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentTextSection;

/**
 * The MRZ of a document at coordinates the settings give (not found in the image): a text section
 * whose parser reads an MRZ, complete once the MRZ read is valid.
 */
public class PassportMRZConfiguredCoordinatesSection extends IDDocumentTextSection {

    @Override
    public boolean isSectionComplete(IDDocumentHelper document, int tries) {
        return document.getValidationMRZ() == MobbScanValidationState.VALID;
    }
}
