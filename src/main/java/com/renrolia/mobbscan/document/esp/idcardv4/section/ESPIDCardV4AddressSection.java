/*
 * Decides when the address section of an ID card document counts as fully read.
 */
package com.renrolia.mobbscan.document.esp.idcardv4.section;

import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentTextSection;
import com.renrolia.mobbscan.document.esp.idcardv4.ESPIDCardV4;
import com.renrolia.mobbscan.tools.StringUtils;

public class ESPIDCardV4AddressSection extends IDDocumentTextSection {

    /**
     * Determine if the section is complete or not
     *
     * @param helper DocumentHelper to retrieve the values
     */
    @Override
    public boolean isSectionComplete(IDDocumentHelper helper, int numberOfTries) {
        ESPIDCardV4 document = null;

        // A document that is not an ESPIDCardV4 always counts as incomplete, and numberOfTries is
        // ignored.
        if (helper.getDocument() instanceof ESPIDCardV4) {
            document = (ESPIDCardV4) helper.getDocument();

            // Complete only when address, region and city all pass the StringUtils.isEmpty check.
            return !StringUtils.isEmpty(document.getAddress()) && !StringUtils.isEmpty(document.getRegion()) && !StringUtils.isEmpty(document.getCity());
        }

        return false;
    }
}
