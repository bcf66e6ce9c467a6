package com.renrolia.mobbscan.document.esp.idcardrp.parser;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.corrector.NameSurnameCorrector;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentMRZTD1Parser;
import com.renrolia.mobbscan.service.esp.PersonalNumberCorrections;
import com.renrolia.mobbscan.tools.StringCorrections;
import com.renrolia.mobbscan.tools.StringUtils;
import com.renrolia.mobbscan.tools.documents.ESPIDCardUtils;

import java.util.ArrayList;
import java.util.List;

public class ESPIDCardRPMRZParser extends IDDocumentMRZTD1Parser{
	
	/**
	 * The inclusive range 15–23 spans nine characters: eight for the number and one for its
	 * control character.
	 */
	private static final int PERSONAL_NUMBER_END_POSITION = 23;
	private static final int PERSONAL_NUMBER_START_POSITION = 15;

	private NameSurnameCorrector nameSurnameCorrector;
	
	public ESPIDCardRPMRZParser(){
		super();
	}
	
	public ESPIDCardRPMRZParser(NameSurnameCorrector nameSurnameCorrector){
		this.nameSurnameCorrector=nameSurnameCorrector;
	}

	public NameSurnameCorrector getNameSurnameCorrector() {
		return nameSurnameCorrector;
	}

	public void setNameSurnameCorrector(NameSurnameCorrector nameSurnameCorrector) {
		this.nameSurnameCorrector = nameSurnameCorrector;
	}

	@Override
	protected boolean isDocumentNumberNumeric() {
		return false;
	}
	
	@Override
	protected void parseOptionalDataElementsInLine1(IDDocumentHelper iddochelp, String line) {
		
		// A document number that is already VALID is not read again. Otherwise characters 5–13 are
		// taken as the number and character 14 as its check digit.
		if(iddochelp.getValidationMRZCheckDocumentNumber() != MobbScanValidationState.VALID){
			iddochelp.setDocumentNumber(line.substring(5, 14));
			iddochelp.setValidationMRZCheckDocumentNumber(controlDigitIsCorrect(iddochelp.getDocumentNumber(), line.substring(14, 15))?MobbScanValidationState.VALID:MobbScanValidationState.NOT_VALID);
		}
		
		if(iddochelp.getValidationPersonalNumber() != MobbScanValidationState.VALID){
			// When the line extends at least ten characters past its first '<', the nine
			// characters after that '<' are read. The last of those nine is the control character
			// and the eight before it are the number.
			if(line.length() > line.indexOf('<')+10){
				String personalNumberLecture = line.substring(line.indexOf('<')+1, line.indexOf('<')+10);
				if(personalNumberLecture!=null&&personalNumberLecture.length()>0){
					PersonalNumberCorrections.validateNIF(iddochelp, personalNumberLecture.substring(0, personalNumberLecture.length()-1), personalNumberLecture.substring(personalNumberLecture.length()-1), line, true);
				}
			} else if(iddochelp.getDocumentCode() != null && (iddochelp.getDocumentCode().equals("ID") || ESPIDCardUtils.isNIEByDocumentCode(iddochelp.getDocumentCode()))){
				String personalNumberLecture = line.substring(PERSONAL_NUMBER_START_POSITION, PERSONAL_NUMBER_END_POSITION+1);
				PersonalNumberCorrections.validateNIF(iddochelp, personalNumberLecture.substring(0, personalNumberLecture.length()-1), personalNumberLecture.substring(personalNumberLecture.length()-1), line, true);
			}
		}
	}
	
	@Override
	protected void composeOptionalDataElementsInLine1(IDDocumentHelper iddochelp, String mrzLine1Line, StringBuffer mrzLine) {
		// This mirrors parseOptionalDataElementsInLine1: a '<' goes before the personal number
		// only when the line that was read had room after its first '<'.
		if(iddochelp.getPersonalNumber() != null){
			String line = iddochelp.getPersonalNumber();
			iddochelp.setMrzOptionalDataElementsUpplerLine(line);
			if(mrzLine1Line.length() > mrzLine1Line.indexOf('<')+10){
				mrzLine.append("<");
			}
			mrzLine.append(line);
		}
	}
	
	@Override
	protected void parseLine3(IDDocumentHelper iddochelp, String line) {
		
		// The nationality is saved here and written back at the end, so any change made by the
		// corrector calls in between is undone.
		String nationality = (iddochelp.getNationality()!=null)?iddochelp.getNationality():null;
		
		// The name counts as truncated when the line does not end in '<', meaning no filler was
		// left.
		iddochelp.setNameTruncated((line.lastIndexOf("<")!=line.length()-1));
		
		// Splitting on "<<" separates the surname block from the name block. Empty pieces and a
		// lone '<' are discarded.
		List<String> surnameAndNameMRZ = removeEmptyLines(line.split("<<"));
		
		if(surnameAndNameMRZ.size()>=2){
			
			// Surnames are corrected only when the surname's current distance is not 0, that is,
			// not already an exact match.
			if(iddochelp.getDistances().getSurnameDistance() != 0){
				String firstSurname = StringCorrections.replaceNumberByLetter(surnameAndNameMRZ.get(0).replace("<", " "));
				String[] firstSecondSurname = firstSurname.split(" ");
				// Exactly two words become the first and second surnames, each with a threshold of
				// 1. Any other count is corrected as one surname with a threshold of 30% of its
				// length, so 10 characters give 3.
				if(firstSecondSurname.length == 2){
					nameSurnameCorrector.firstNameCorrections(iddochelp, firstSecondSurname[0], 1);
					nameSurnameCorrector.secondNameCorrections(iddochelp, firstSecondSurname[1], 1);
					nameSurnameCorrector.mergeSurnames(iddochelp);
				} else {
					firstSurname = firstSurname.trim();
					int umbral = (int)(firstSurname.length()*0.3);
					nameSurnameCorrector.firstNameCorrections(iddochelp, firstSurname, umbral);
					nameSurnameCorrector.mergeSurnames(iddochelp);
				}
			}
			
			if(iddochelp.getDistances().getNameDistance() != 0){
				String mrzName = StringCorrections.replaceNumberByLetter(surnameAndNameMRZ.get(1).replace("<", " "));
				// The threshold is 30% of the length, truncated. For example, "JUAN CARLOS" has 11
				// characters and gets 3.
				int umbralNameMRZ = (int)(mrzName.length()*0.3);
				nameSurnameCorrector.nameCorrection(iddochelp, mrzName, umbralNameMRZ, true, true);
			}
		
		} else {
			parseOnlySurnameComposition(iddochelp, surnameAndNameMRZ);
		}
		
		iddochelp.setNationality(nationality);
		
	}

	@Override
	protected void composeMRZLine3(IDDocumentHelper iddochelp) {
		if (StringUtils.isEmpty(iddochelp.getSurname()) || StringUtils.isEmpty(iddochelp.getName())) {
			// Only a name read alone is composed; otherwise line 3 stays as read.
			if(StringUtils.isEmpty(iddochelp.getSurname()) && !StringUtils.isEmpty(iddochelp.getName())){
				String mrzLine3 = StringCorrections.removeAccents(iddochelp.getName().replaceAll(" ", "<"), iddochelp.getNationality());
				StringBuffer mrzLine3StringBuffer = new StringBuffer(mrzLine3);
				addFillerCharacters(mrzLine3StringBuffer, LINE_LENGTH);
				// Filler pads the line to LINE_LENGTH, and anything longer is cut off so the line
				// is exactly LINE_LENGTH.
				if (mrzLine3StringBuffer.length() > LINE_LENGTH) {
					mrzLine3StringBuffer.delete(LINE_LENGTH, mrzLine3StringBuffer.length());
				}
				iddochelp.setMrzLine3(mrzLine3StringBuffer.toString());
			}
		}else{
			super.composeMRZLine3(iddochelp);
		}
	}
	
	@Override
	protected void composeOptionalDataElementsInLine2(IDDocumentHelper iddochelp, String mrzLine2Line, StringBuffer mrzLine) {
	}

	@Override
	protected void parseOptionalDataElementsInLine2(IDDocumentHelper iddochelp, String line) {
	}

	@Override
	public void validateMRZ(IDDocumentHelper idDocumentHelper) {
		// A result that is already VALID is kept. Otherwise the MRZ needs a name or a surname plus
		// seven field states all VALID, and then the composite check is marked VALID as well.
		if(idDocumentHelper.getValidationMRZ()!=MobbScanValidationState.VALID){
			if( !(StringUtils.isEmpty(idDocumentHelper.getName()) && StringUtils.isEmpty(idDocumentHelper.getSurname())) 
					&& idDocumentHelper.getValidationIssuingState().equals(MobbScanValidationState.VALID) 
					&& idDocumentHelper.getValidationNationality().equals(MobbScanValidationState.VALID)
					&& idDocumentHelper.getValidationGender().equals(MobbScanValidationState.VALID)
					&& idDocumentHelper.getValidationMRZCheckDateOfBirth().equals(MobbScanValidationState.VALID)
					&& idDocumentHelper.getValidationMRZCheckDateOfExpiry().equals(MobbScanValidationState.VALID)
					&& idDocumentHelper.getValidationMRZCheckDocumentNumber().equals(MobbScanValidationState.VALID)
					&& idDocumentHelper.getValidationPersonalNumber().equals(MobbScanValidationState.VALID) ) {
								
				idDocumentHelper.setValidationMRZ(MobbScanValidationState.VALID);
				idDocumentHelper.setValidationMRZCheckComposite(MobbScanValidationState.VALID);

			} else {
				idDocumentHelper.setValidationMRZ(MobbScanValidationState.NOT_VALID);
			}
		}
	}
	
	/**
	 * If we only get a surname composition from this parser, we would try to analyze it to set non-empty surname or name fields
	 * @param iddochelp
	 * @param surnameAndNameMRZ
	 */
	protected void parseOnlySurnameComposition(IDDocumentHelper iddochelp, List<String> surnameAndNameMRZ){
		
		// Runs only when there is a single block and the name is not already an exact match. Each
		// '<'-separated word is corrected on its own.
		if(surnameAndNameMRZ.size() == 1 && iddochelp.getDistances().getNameDistance() != 0){
			
			String[] wordsArray = surnameAndNameMRZ.get(0).split("<");
			StringBuilder correctedWords = new StringBuilder();
			int accumulatedDistance = 0;
			for(String word : wordsArray){
				// The threshold is 30% of the word's length, rounded down, so a 7-letter word
				// allows 2 edits.
				int correctorFilter =  (int) Math.floor(word.length() * 0.3);
				
				getNameSurnameCorrector().nameCorrection(iddochelp, word, correctorFilter);
				
				if (!StringUtils.isEmpty(iddochelp.getName())) {
					
					correctedWords.append(iddochelp.getName()).append(" ");
					accumulatedDistance += iddochelp.getDistances().getNameDistance();
					
					// Clearing the name and setting its distance to 100 makes the next word's
					// correction start empty. That way the check above sees only that word's
					// result.
					iddochelp.setName(null);
					iddochelp.getDistances().setNameDistance(100);
				} else {
					correctedWords.append(word).append(" ");
					accumulatedDistance += 100;
				}
			}
			
			// The collected words, corrected or as read, become the name, with the mean distance
			// of its words (100 for a word kept as read).
			if(correctedWords.length() > 0){
				iddochelp.setName(correctedWords.toString().trim());
				// The distance is the integer mean over the words. For example, one exact word (0)
				// and one word kept as read (100) give 50.
				iddochelp.getDistances().setNameDistance(accumulatedDistance / wordsArray.length);
			}
		}
		
	}
	
	/**
	 * Drops empty entries and lone '<' entries that the "<<" split leaves around filler runs.
	 */
	protected List<String> removeEmptyLines(String[] surnameAndNameMRZ){
		
		List<String> surnameAndNameMRZClean = new ArrayList<String>(); 
		for(String line : surnameAndNameMRZ){
			if (!StringUtils.isEmpty(line) && !line.equals("<")){
				surnameAndNameMRZClean.add(line);
			}
		}
		return surnameAndNameMRZClean;
	}
}
