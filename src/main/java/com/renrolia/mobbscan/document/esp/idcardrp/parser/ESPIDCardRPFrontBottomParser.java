/*
 * Fills region, city and personal number from the trimmed lines of the card's lower front area,
 * and sets each field only while it is still empty. Region is resolved first because the city
 * lookup is narrowed by region. The personal number is checked through the injected
 * PersonalNumberValidationService, which has to be set before parse runs. If it is not set, the
 * resulting exception is caught and printed like any other, and the remaining fields stay unset.
 */
package com.renrolia.mobbscan.document.esp.idcardrp.parser;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.esp.ESIDCardsParser;
import com.renrolia.mobbscan.document.esp.idcardrp.ESPIDCardRP;
import com.renrolia.mobbscan.service.PersonalNumberValidationService;
import com.renrolia.mobbscan.tools.DocumentRawData;
import com.renrolia.mobbscan.tools.LevenshteinResult;
import com.renrolia.mobbscan.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ESPIDCardRPFrontBottomParser extends ESIDCardsParser{

	private PersonalNumberValidationService personalNumberValidationService;

	public PersonalNumberValidationService getPersonalNumberValidationService() {
		return personalNumberValidationService;
	}

	public void setPersonalNumberValidationService(PersonalNumberValidationService personalNumberValidationService) {
		this.personalNumberValidationService = personalNumberValidationService;
	}

	@Override
	public List<String> getLines(DocumentRawData documentRawData) {
		
		List<String> lines = new ArrayList<String>();
		
		// Length is tested before trimming, so a line made only of spaces is kept as an empty
		// string and still takes up an index.
		for(String line : getRawLines(documentRawData))
			if(line.length() > 0) lines.add(line.trim());
		
		return lines;
		
	}

	@Override
	public void parse(List<String> document, IDDocument iddoc) {
		  
		IDDocumentHelper iddochelp = (IDDocumentHelper)iddoc;
		ESPIDCardRP idcardDocument = (ESPIDCardRP)iddochelp.getDocument();
	
		try{
			
			// An empty list leaves all three fields untouched.
			if(document.size()>0){
			 //region
				if(idcardDocument.getRegion()==null || StringUtils.isEmpty(idcardDocument.getRegion())){
					setRegion(document, iddoc);
				}
				
				//city
				if(iddochelp.getCity()==null || StringUtils.isEmpty(iddochelp.getCity())){
					setCity(document, iddoc);
				}
				
				//personal number
				if(iddochelp.getPersonalNumber()==null || StringUtils.isEmpty(iddochelp.getPersonalNumber())){
					setPersonalNumber(document, iddoc);
				}
			}		
			
		}	    catch(Exception ex){
			ex.printStackTrace();
		}
		
	}

	/**
	 * Set region of a Spanish id card
	 * @param document
	 * @param iddoc
	 */
		protected void setRegion(List<String> document, IDDocument iddoc){
			
			IDDocumentHelper iddochelp = (IDDocumentHelper)iddoc;
			ESPIDCardRP espIdcard = (ESPIDCardRP)iddochelp.getDocument();
			
			for(int i = 0; i < document.size(); i++){
				
				// A line within edit distance 3 of the label "PROVINCIA" means the next line holds
				// the value. That value is kept only when the closest known region is less than 3
				// edits away. The first accepted value ends the search.
				if((StringUtils.getLevenshteinDistance("PROVINCIA", document.get(i)))<=3 && i + 1 < document.size()){
					
					String provinciaBruto = document.get(i+1);
					LevenshteinResult region =  getIdCardsCorrections().regionByDistance(provinciaBruto);
					
					if(region.getDistance() < 3){
						espIdcard.setRegion(region.getResult());
						break;
					}
				}
			}
			
			// If there are exactly three lines and no labelled region was found, the middle line
			// is taken as the region candidate.
			if(document.size() == 3 && (espIdcard.getRegion() == null || espIdcard.getRegion().isEmpty() ) ){
				String provinciaBruto = document.get(1);
				LevenshteinResult region =  getIdCardsCorrections().regionByDistance(provinciaBruto);
				
				if(region.getDistance() < 3){
					espIdcard.setRegion(region.getResult());
				}
			}
			
		}
		
		/**
		 * Set city of a Spanish id card
		 * @param document
		 * @param iddoc
		 */
		protected void setCity(List<String> document, IDDocument iddoc){
			
			IDDocumentHelper iddochelp = (IDDocumentHelper)iddoc;
			ESPIDCardRP espIdCard = (ESPIDCardRP)iddochelp.getDocument();
			
			for(int i = 0; i < document.size(); i++){
				
				// Works the same way as the region search, with the label "LOCALIDAD" and
				// candidate cities filtered by the region already set.
				if( (StringUtils.getLevenshteinDistance("LOCALIDAD", document.get(i)))<=3 && i + 1 < document.size()){
					
					String localidadBruto = document.get(i+1);
					LevenshteinResult city =  getIdCardsCorrections().cityByDistance(localidadBruto, espIdCard.getRegion());
					
					if(city.getDistance() < 3){
						iddochelp.setCity(city.getResult());
						break;
					}
				}
			}
			
			// With no labelled match, the first line is tried as the city, under the same rule of
			// fewer than 3 edits.
			if( document.size()>0 && (iddochelp.getCity() == null || iddochelp.getCity().isEmpty()) ){
				String localidadBruto = document.get(0);
				LevenshteinResult city =  getIdCardsCorrections().cityByDistance(localidadBruto, espIdCard.getRegion());
				
				if(city.getDistance() < 3){
					iddochelp.setCity(city.getResult());
				}
			}
			
		}
		
		/**
		 * Set personal number of a Spanish id card
		 * @param document
		 * @param iddoc
		 */
		protected void setPersonalNumber(List<String> document, IDDocument iddoc){
				
			IDDocumentHelper iddochelp = (IDDocumentHelper)iddoc;
			
			// A letter, seven digits, a separator and a letter. For example, "X1234567-L" is
			// stored as "X1234567L" once separators are stripped.
			Pattern patron = Pattern.compile("[A-Z][0-9]{7}[- ][A-Z]");
	
			for(String line : document){
				
				Matcher m = patron.matcher(line);
				if (m.find()) {
	
					String idcardDocument = line.substring(m.start(), m.end()).replaceAll("[,-./ ]",""); //Extract the personal number
					
					iddochelp.setPersonalNumber(idcardDocument);
					boolean personalNumberIsValid = personalNumberValidationService.personalNumberIsValid(idcardDocument);
					iddochelp.setValidationPersonalNumber(personalNumberIsValid ? MobbScanValidationState.VALID : MobbScanValidationState.NOT_VALID);
					break;
				}
			}	
		}

}
