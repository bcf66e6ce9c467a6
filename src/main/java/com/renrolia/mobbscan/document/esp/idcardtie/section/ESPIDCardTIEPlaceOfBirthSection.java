/*
 * Treats the place-of-birth section of an ESPIDCardTIE card as complete only once both its region
 * and city of birth are non-empty; other document types never complete it.
 */
package com.renrolia.mobbscan.document.esp.idcardtie.section;

import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentTextSection;
import com.renrolia.mobbscan.document.esp.idcardtie.ESPIDCardTIE;
import com.renrolia.mobbscan.tools.StringUtils;

public class ESPIDCardTIEPlaceOfBirthSection extends IDDocumentTextSection {

	@Override
	public boolean isSectionComplete(IDDocumentHelper helper, int NMRZlines) {
		if(helper.getDocument() instanceof ESPIDCardTIE){
			ESPIDCardTIE document = (ESPIDCardTIE)helper.getDocument();
	
			if(!StringUtils.isEmpty(document.getRegionOfBirth()) && !StringUtils.isEmpty(document.getCityOfBirth())){
				return true;
			}
		}
		return false;
	}

}
