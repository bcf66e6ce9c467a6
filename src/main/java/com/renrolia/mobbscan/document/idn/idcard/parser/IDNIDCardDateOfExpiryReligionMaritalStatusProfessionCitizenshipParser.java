/*
 * Reads expiry date, religion, marital status, profession and citizenship from one section of an
 * IDNIDCard. findDateOfExpiry locates the first line holding either a two-two-four digit date or a
 * close variant of the permanent-validity text. It stores the expiry and its validation states on
 * the IDDocumentHelper. That line's index then anchors the other four fields, which are taken from
 * the four lines directly above it in a fixed order.
 */
package com.renrolia.mobbscan.document.idn.idcard.parser;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentParser;
import com.renrolia.mobbscan.document.idn.IDNIDCard;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringCorrections;
import com.renrolia.mobbscan.tools.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IDNIDCardDateOfExpiryReligionMaritalStatusProfessionCitizenshipParser extends IDDocumentParser {

	/**
	 * Regex class that strips lowercase letters, colons, periods and commas from field lines, so
	 * lowercase labels drop out. For example, "kawin: BELUM KAWIN" becomes "BELUM KAWIN" after
	 * trimming.
	 */
	public static final String IDN_SPECIAL_CHARACTERS = "[a-z:.,]";
	public static final String PERMANENT_DOCUMENT_VALUE = "SEUMUR HIDUP";
	/**
	 * Expiry stored for permanent documents, while the card keeps the permanent text itself in
	 * dateOfExpiryOriginal.
	 */
	public static final String DATE_OF_EXPIRY_PERMANENT = "01/01/9999";
	static final Logger LOG = LoggerFactory
			.getLogger(IDNIDCardDateOfExpiryReligionMaritalStatusProfessionCitizenshipParser.class);

	@Override
	public void parse(List<String> sectionLines, IDDocument document) {
		if (!sectionLines.isEmpty()) {
			IDDocumentHelper documentHelper = (IDDocumentHelper) document;
			// Documents that are not IDNIDCard are ignored without any change.
			if (documentHelper.getDocument() != null && documentHelper.getDocument() instanceof IDNIDCard) {

				IDNIDCard idnIDCard = (IDNIDCard) documentHelper.getDocument();
				int indexOfDate = findDateOfExpiry(sectionLines, documentHelper, idnIDCard);
				// Religion, marital status, profession and citizenship are the four lines above the expiry date
				if (indexOfDate >= 0) {
					setReligionValue(indexOfDate,sectionLines,idnIDCard);
					setMaritalStatusValue(indexOfDate,sectionLines,idnIDCard);
					setProfessionValue(indexOfDate,sectionLines,idnIDCard);
					setCitizenshipValue(indexOfDate,sectionLines,idnIDCard);
				}
			}

		}

	}

	private void setCitizenshipValue(int indexOfDate, List<String> sectionLines, IDNIDCard idnIDCard) {
		int indexCitizenShip = indexOfDate - 1;
		// Each field is skipped when its offset falls before the first line. For example, a date
		// on row 2 leaves religion (row -2) and marital status (row -1) unset.
		if(indexCitizenShip >= 0 && indexCitizenShip < sectionLines.size()) {
			idnIDCard.setCitizenship(sectionLines.get(indexCitizenShip).replaceAll(IDN_SPECIAL_CHARACTERS, "").trim());
		}
	}

	private void setProfessionValue(int indexOfDate, List<String> sectionLines, IDNIDCard idnIDCard) {
		int indexProfession = indexOfDate - 2;
		if(indexProfession >= 0 && indexProfession < sectionLines.size()) {
			idnIDCard.setProfession(sectionLines.get(indexProfession).replaceAll(IDN_SPECIAL_CHARACTERS, "").trim());
		}
	}

	private void setMaritalStatusValue(int indexOfDate, List<String> sectionLines, IDNIDCard idnIDCard) {
		int indexMaritalStatus = indexOfDate - 3;
		if(indexMaritalStatus >= 0 && indexMaritalStatus < sectionLines.size()) {
			idnIDCard.setMaritalStatus(sectionLines.get(indexMaritalStatus).replaceAll(IDN_SPECIAL_CHARACTERS, "").trim());
		}
	}

	private void setReligionValue(int indexOfDate, List<String> sectionLines, IDNIDCard idnIDCard) {
		int indexReligion = indexOfDate - 4;
		if(indexReligion >= 0 && indexReligion < sectionLines.size()) {
			idnIDCard.setReligion(sectionLines.get(indexReligion).replaceAll(IDN_SPECIAL_CHARACTERS, "").trim());
		}

	}

	private  int findDateOfExpiry(List<String> sectionLines, IDDocumentHelper documentHelper, IDNIDCard idnIDCard) {
		// Allows exactly one space or hyphen between parts, unlike the birth-date pattern, which
		// allows several.
		Pattern pattern = Pattern.compile("[0-9]{2}[ -][0-9]{2}[ -][0-9]{4}");
		for(int i = 0; i < sectionLines.size(); i++) {
			String line = sectionLines.get(i);
			Matcher matcher = pattern.matcher(line);
			if (matcher.find()) {
				String dateOfExpiry = line.substring(matcher.start(), matcher.end());
				dateOfExpiry = dateOfExpiry.replaceAll("[ -]", "");
				String formattedDate = formatDate(dateOfExpiry);
				// A date-shaped match that fails validation still returns its line index, so the
				// four fields above are read even though no expiry or validation state is stored.
				if(formattedDate != null){
					documentHelper.setValidationDateOfExpiry(MobbScanValidationState.VALID);
					documentHelper.setDateOfExpiry(formattedDate);
					idnIDCard.setDateOfExpiryOriginal(formattedDate);
					if(documentExpired(formattedDate)){
						documentHelper.setValidationDocumentNotExpired(MobbScanValidationState.NOT_VALID);
					}else{
						documentHelper.setValidationDocumentNotExpired(MobbScanValidationState.VALID);
					}
				}
				return i;
			}else {
				// Permanent documents carry a text instead of an expiry date
				int distance = StringUtils.getLevenshteinDistance(line, PERMANENT_DOCUMENT_VALUE);
				// Compared with the whole untrimmed line and allows up to three edits; "SEUMUR
				// HIDUP." is distance 1. This check only runs on lines without a date match.
				if (distance < 4) {
					documentHelper.setValidationDateOfExpiry(MobbScanValidationState.VALID);
					documentHelper.setDateOfExpiry(DATE_OF_EXPIRY_PERMANENT);
					documentHelper.setValidationDocumentNotExpired(MobbScanValidationState.VALID);
					idnIDCard.setDateOfExpiryOriginal(PERMANENT_DOCUMENT_VALUE);
					return i;
				}
			}
		}
		return -1;
	}

	private String formatDate(String dateOfExpiry) {
		// Example: "17082025" becomes "17/08/2025". The caller's regex captured exactly 2+2+4
		// digits, so the eight-character input holds.
		String formattedDate = dateOfExpiry.substring(0, 2) + "/" + dateOfExpiry.substring(2, 4) + "/"
				+ dateOfExpiry.substring(4, 8);
		boolean validFormat = StringCorrections.isDateValidFormat(formattedDate, "dd/MM/yyyy");
		return validFormat ? formattedDate : null;
	}

	private boolean documentExpired(String dateOfExpiry){
		// The parsed value is midnight at the start of the expiry day, so a document expiring
		// today already counts as expired. A parse error is logged and treated as not expired.
		if(dateOfExpiry.length() == 10){
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			try {
				Date documentExpired = sdf.parse(dateOfExpiry);
				Date today = new Date();
				return documentExpired.before(today);
			} catch (ParseException e) {
				LOG.error("Error checking if IDNIDCard is expired: " + e.getMessage());
			}
		}
		return false;
	}
}
