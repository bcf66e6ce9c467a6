/*
 * Reports the place-of-birth section of an ESPIDCardRP document as complete only once both its
 * region and city of birth are non-empty; any other document type never completes it.
 */
package com.renrolia.mobbscan.document.esp.idcardrp.section;

import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentTextSection;
import com.renrolia.mobbscan.document.esp.idcardrp.ESPIDCardRP;
import com.renrolia.mobbscan.tools.StringUtils;

public class ESPIDCardRPPlaceOfBirthSection extends IDDocumentTextSection {

	@Override
	public boolean isSectionComplete(IDDocumentHelper helper, int NMRZlines) {
		if(helper.getDocument() instanceof ESPIDCardRP){
			ESPIDCardRP document = (ESPIDCardRP)helper.getDocument();
	
			if(!StringUtils.isEmpty(document.getRegionOfBirth()) && !StringUtils.isEmpty(document.getCityOfBirth())){
				return true;
			}
		}
		return false;
	}

}
