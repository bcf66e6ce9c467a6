/*
 * Treats the personal-number section of an ESPIDCardTIE card as complete only when a personal
 * number is present and its validation state is VALID. A number marked NOT_VALID keeps the section
 * incomplete, and other document types never complete it.
 */
package com.renrolia.mobbscan.document.esp.idcardtie.section;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentTextSection;
import com.renrolia.mobbscan.document.esp.idcardtie.ESPIDCardTIE;
import com.renrolia.mobbscan.tools.StringUtils;

public class ESPIDCardTIEPersonalNumberSection extends IDDocumentTextSection {

	@Override
	public boolean isSectionComplete(IDDocumentHelper helper, int NMRZlines) {
		if(helper.getDocument() instanceof ESPIDCardTIE){
			ESPIDCardTIE document = (ESPIDCardTIE)helper.getDocument();
	
			if(!StringUtils.isEmpty(document.getPersonalNumber()) && document.getValidationPersonalNumber().equals(MobbScanValidationState.VALID)){
				return true;
			}
		}
		return false;
	}

}
