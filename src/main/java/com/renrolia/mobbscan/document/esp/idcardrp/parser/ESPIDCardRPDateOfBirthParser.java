/*
 * Reads the date of birth from lines of OCR text. It takes the first run of three two-digit groups
 * separated by '-' or a space, rewrites it as dd/MM/yyyy with a four-digit year, stores it, and
 * marks it VALID or NOT_VALID using the inherited checkIssuingDate. Any exception is logged and
 * the fields keep whatever was already set.
 */
package com.renrolia.mobbscan.document.esp.idcardrp.parser;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringCorrections;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ESPIDCardRPDateOfBirthParser extends ESPIDCardRPFrontIssuingDateParser{

	static final Logger LOG = LoggerFactory.getLogger(ESPIDCardRPDateOfBirthParser.class);
	
	@Override
	public void parse(List<String> document, IDDocument iddoc) {
		
		try{
			IDDocumentHelper iddochelp = (IDDocumentHelper)iddoc;
			// Matches text such as "12-05-83" or "12 05 83", even inside a longer line.
			Pattern patron = Pattern.compile("[0-9]{2}[- ][0-9]{2}[- ][0-9]{2}");
			
			for(String line : document){
				Matcher m = patron.matcher(line);
				if (m.find()) {
					
					// Separators are stripped, leaving six digits, for example "120583".
					String date = line.substring(m.start(), m.end()).replaceAll("[,-./ ]",""); //Extract the birth date
					
					date = formatDate(date);
					
					if(date != null){
						
						iddochelp.setDateOfBirth(date);
						
						// Only a VALID result ends the scan. After a NOT_VALID result the loop
						// goes on, and a later matching line overwrites both the date and its
						// state.
						if(checkIssuingDate(date)) {
							iddochelp.setValidationDateOfBirth(MobbScanValidationState.VALID);
							break;
						}
						iddochelp.setValidationDateOfBirth(MobbScanValidationState.NOT_VALID);
						
					} else {
						iddochelp.setValidationDateOfBirth(MobbScanValidationState.NOT_VALID);
					}
				}
			}
			
		}catch(Exception e){
			LOG.error("Error parsing ESPIDCardRPDateOFBirthSection: "+e.getMessage());
		}
	}
	
	@Override
	protected String formatDate(String date){
			
			// For example, "120583" becomes "12/05/" plus the four-digit year that
			// completeYearDigitsOfBirth builds from "83". A result that is not a real dd/MM/yyyy
			// date gives null, and the caller marks that NOT_VALID.
			date = date.substring(0, 2)+"/"+date.substring(2, 4)+"/"+StringCorrections.completeYearDigitsOfBirth(date.substring(4, 6));
			if(!StringCorrections.isDateValidFormat(date, "dd/MM/yyyy")) return null;
			else return date;
	}
}
