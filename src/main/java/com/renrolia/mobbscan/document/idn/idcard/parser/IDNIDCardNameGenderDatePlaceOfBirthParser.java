/*
 * Walks the name and birth section of an IDNIDCard line by line. The first line containing a date
 * gives the date and place of birth, and the first line close to a gender word gives the gender.
 * Other lines met before both are found are appended to the name when they look like an uppercase
 * name. Place names are corrected through IDNDocumentCorrectionsService, whose setter must be
 * called before parse.
 */
package com.renrolia.mobbscan.document.idn.idcard.parser;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentParser;
import com.renrolia.mobbscan.document.idn.IDNIDCard;
import com.renrolia.mobbscan.service.documentCorrections.IDNDocumentCorrectionsService;
import com.renrolia.mobbscan.tools.LevenshteinResult;
import com.renrolia.mobbscan.tools.StringCorrections;
import com.renrolia.mobbscan.tools.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IDNIDCardNameGenderDatePlaceOfBirthParser extends IDDocumentParser {

	/**
	 * Several spaces or hyphens may separate the parts, as in "17 - 08 - 1990", which becomes
	 * "17081990" once separators are removed.
	 */
	public static final String DATE_PATTERN_AS_STRING = "[0-9]{2}[ -]+[0-9]{2}[ -]+[0-9]{4}";

	public static final String MALE_GENDER_IDN = "LAKI-LAKI";
	public static final String FEMALE_GENDER_IDN = "PEREMPUAN";
	private IDNDocumentCorrectionsService idnDocumentCorrectionsService;



	public void setIdnDocumentCorrectionsService(IDNDocumentCorrectionsService idnDocumentCorrectionsService) {
		this.idnDocumentCorrectionsService = idnDocumentCorrectionsService;
	}

	@Override
	public void parse(List<String> sectionLines, IDDocument document) {
		IDDocumentHelper documentHelper = (IDDocumentHelper) document;
		if (!sectionLines.isEmpty()) {
			boolean dobIsParsed = false;
			boolean genderIsParsed = false;
			// Lines before both date of birth and gender are found are treated as name parts
			for (String line : sectionLines) {
				if (!dobIsParsed) {
					// Returns true whenever date-shaped text is present, even if it is not a valid
					// date, so that line is never treated as part of the name.
					dobIsParsed = setDateOfBirth(line, documentHelper);
					if (dobIsParsed) {
						setPlaceOfBirth(line, documentHelper);
						continue;
					}
				}
				if (!genderIsParsed) {
					genderIsParsed = setGender(line, documentHelper);
					if (genderIsParsed) {
						continue;
					}

				}
				// The loop breaks only on the first line after both are found. A line in between,
				// such as one after the date but before the gender, still goes to setName.
				if(dobIsParsed && genderIsParsed){
					break;
				}
				setName(line, documentHelper);

			}
		}
	}

	private void setPlaceOfBirth(String line, IDDocumentHelper documentHelper) {
		if (documentHelper.getDocument() != null && documentHelper.getDocument() instanceof IDNIDCard) {
			IDNIDCard idnidCard = (IDNIDCard) documentHelper.getDocument();
			// Example: "JAKARTA, 17-08-1990" leaves "JAKARTA, " for the place correction. When the
			// service returns no result, the place of birth stays unchanged.
			String placeOfBirth = line.replaceAll(DATE_PATTERN_AS_STRING, "");
			LevenshteinResult levenshteinResult = idnDocumentCorrectionsService.correctPosiblePlace(placeOfBirth, null);

			if (levenshteinResult != null) {
				idnidCard.setPlaceOfBirth(levenshteinResult.getResult());
			}
		}

	}

	private void setName(String line, IDDocumentHelper documentHelper) {
		String uppercaseLine = line.replaceAll("[:,./-]", "");
		// Rejects lines that contain lowercase letters or have five or fewer characters once the
		// punctuation is removed.
		if (uppercaseLine.equals(uppercaseLine.toUpperCase()) && uppercaseLine.length() > 5) {
			// The distance equals the digit count, because only deletions separate the two
			// strings. For example, "BUDI SANTOSO" has length 12, so it passes only with fewer
			// than floor(3.6) = 3 digits.
			int distance = StringUtils.getLevenshteinDistance(uppercaseLine, uppercaseLine.replaceAll("\\d", ""));
			if (distance < Math.floor((uppercaseLine.length() * 0.3))) {
				if(StringUtils.isEmpty(documentHelper.getName())) {
					documentHelper.setName(uppercaseLine);
				}else{
					documentHelper.setName(documentHelper.getName() + " " + uppercaseLine);
				}
			}
		}

	}

	private boolean setGender(String line, IDDocumentHelper documentHelper) {
		// The hyphen is kept so lines can be compared with LAKI-LAKI directly. Male is tried
		// first, and each match needs fewer than four edits; "LAKI LAKI" becomes "LAKILAKI",
		// distance 1, giving "M".
		String processedLine = line.replaceAll("[ :,./]", "");
		int gender = StringUtils.getLevenshteinDistance(processedLine, MALE_GENDER_IDN);
		if (gender < 4) {
			documentHelper.setGender("M");
			return true;
		} else {
			gender = StringUtils.getLevenshteinDistance(processedLine, FEMALE_GENDER_IDN);
			if (gender < 4) {
				documentHelper.setGender("F");
				return true;
			}
		}
		return false;

	}

	private boolean setDateOfBirth(String line, IDDocumentHelper documentHelper) {
		Pattern pattern = Pattern.compile(DATE_PATTERN_AS_STRING);
		Matcher matcher = pattern.matcher(line);
		boolean datePresent = matcher.find();
		if (datePresent) {
			String dobValue = line.substring(matcher.start(), matcher.end());
			dobValue = dobValue.replaceAll("[ -]", "");
			String formattedDate = formatDate(dobValue);
			if (formattedDate != null) {
				documentHelper.setDateOfBirth(formattedDate);
				documentHelper.setValidationDateOfBirth(MobbScanValidationState.VALID);
			}
		}
		return datePresent;
	}

	private String formatDate(String dateOfBirth) {
		String formattedDate = dateOfBirth.substring(0, 2) + "/" + dateOfBirth.substring(2, 4) + "/"
				+ dateOfBirth.substring(4, 8);
		boolean validFormat = StringCorrections.isDateValidFormat(formattedDate, "dd/MM/yyyy");
		return validFormat ? formattedDate : null;
	}

}
