/*
 * Reads a date of expiry from OCR text lines for an ESPIDCardTIE card through the inherited
 * findDate, formatDate and validDate steps. It then writes the formatted date and its VALID or
 * NOT_VALID state to both the helper and the card it wraps.
 */
package com.renrolia.mobbscan.document.esp.idcardtie.parser;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.esp.idcardtie.ESPIDCardTIE;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringUtils;

import java.util.List;

public class ESPIDCardTIEDateOfExpiryParser extends ESPIDCardTIEDatesParser{
	
	static final Logger LOG = LoggerFactory.getLogger(ESPIDCardTIEDateOfExpiryParser.class);
	
	public void parse(List<String> text, IDDocument document){
		try {
			IDDocumentHelper helper = (IDDocumentHelper) document;
			ESPIDCardTIE d = (ESPIDCardTIE)helper.getDocument();
			String date = findDate(text);
			// When no date is found nothing is written, so earlier values and states stay as they
			// were.
			if(!StringUtils.isEmpty(date)){
				date = formatDate(date);
				helper.setDateOfExpiry(date);
				d.setDateOfExpiry(date);
				if(validDate(date)){
					helper.setValidationDateOfExpiry(MobbScanValidationState.VALID);
					d.setValidationDateOfExpiry(MobbScanValidationState.VALID);
				} else {
					helper.setValidationDateOfExpiry(MobbScanValidationState.NOT_VALID);
					d.setValidationDateOfExpiry(MobbScanValidationState.NOT_VALID);
				}
			}
		} catch(Exception e){
			// Cast or parsing failures are logged and swallowed, so parse never throws to its
			// caller.
			LOG.error("Error parsing ESPIDCardTIEDateOfExpirySection: "+e.getMessage());
		}
	}
}
