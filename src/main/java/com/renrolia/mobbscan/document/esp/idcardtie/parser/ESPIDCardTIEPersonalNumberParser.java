/*
 * Finds a personal number in OCR text lines and stores it on both the helper and its wrapped
 * document, with a validity state from PersonalNumberValidationService. A strict pattern pass runs
 * first and stops at the first match. Only if nothing matches does a fallback pass take every
 * 9-character line or token, correct letter/digit mix-ups by position and store it, so the last
 * such candidate wins. The validation service must be set before parse is called.
 */
package com.renrolia.mobbscan.document.esp.idcardtie.parser;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentParser;
import com.renrolia.mobbscan.service.PersonalNumberValidationService;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringCorrections;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ESPIDCardTIEPersonalNumberParser extends IDDocumentParser {

	static final Logger LOG = LoggerFactory.getLogger(ESPIDCardTIEPersonalNumberParser.class);
	
	private PersonalNumberValidationService personalNumberValidationService;
	
	public void setPersonalNumberValidationService(PersonalNumberValidationService personalNumberValidationService) {
		this.personalNumberValidationService = personalNumberValidationService;
	}
	
	public void parse(List<String> text, IDDocument document){
		try {
			IDDocumentHelper helper = (IDDocumentHelper) document;
			// One letter, seven digits, a hyphen or space, then a letter, e.g. "X1234567-L", which
			// becomes "X1234567L" once the separator is stripped.
			Pattern pattern = Pattern.compile("[A-Z][0-9]{7}[- ][A-Z]");
			boolean found = false;
			for (String line : text) {
				Matcher matcher = pattern.matcher(line);
				if(matcher.find()){
					found = true;
					// In [,-./ ] the ",-." part is a range matching comma, hyphen and period, and
					// slash and space are listed as well.
					String personalNumber = line.substring(matcher.start(), matcher.end()).replaceAll("[,-./ ]", "");
					this.setPersonalNumber(helper, personalNumber);
					break;
				}
			}
			if(!found){
				for (String line : text) {
					if(line.length()==9){
						// The first and last characters are pushed toward letters and the middle
						// seven toward digits, following the letter-digits-letter layout.
						String correctedLine = StringCorrections.replaceNumberByLetter(line.substring(0,1));
						correctedLine += StringCorrections.replaceLetterByNumber(line.substring(1,line.length()-1));
						correctedLine += StringCorrections.replaceNumberByLetter(line.substring(line.length()-1));
						this.setPersonalNumber(helper, correctedLine);
					} else if(line.length()>9){
						// Longer lines are split on the same separator set, and each 9-character
						// token is corrected and stored in turn.
						String[] substrings = line.split("[,-./ ]");
						for (String subline : substrings) {
							if(subline.length()==9){
								String correctedLine = StringCorrections.replaceNumberByLetter(subline.substring(0,1));
								correctedLine += StringCorrections.replaceLetterByNumber(subline.substring(1,subline.length()-1));
								correctedLine += StringCorrections.replaceNumberByLetter(subline.substring(subline.length()-1));
								this.setPersonalNumber(helper, correctedLine);
							}
						}
					}
				}
			}
		} catch(Exception e){
			LOG.debug("Error parsing ESPIDCardTIEPersonalNumberSection: "+e.getMessage());
		}
	}
	
	private void setPersonalNumber(IDDocumentHelper helper, String personalNumber) {
		helper.setPersonalNumber(personalNumber);
		helper.getDocument().setPersonalNumber(helper.getPersonalNumber());
		// Validity is checked on the string passed in and copied to the document only after the
		// helper holds it.
		helper.setValidationPersonalNumber(this.personalNumberValidationService.personalNumberIsValid(personalNumber)?MobbScanValidationState.VALID:MobbScanValidationState.NOT_VALID);
		helper.getDocument().setValidationPersonalNumber(helper.getValidationPersonalNumber());
	}

}
