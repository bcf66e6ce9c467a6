/*
 * Finds the place of birth by scanning lines from the last to the first, looking for a country
 * code known to the nationality corrector service. The first line containing a code is used. The
 * text before that code's last occurrence is matched against the country's city list, and the
 * region of birth is set to the country name without accents. Exceptions are logged and swallowed.
 */
package com.renrolia.mobbscan.document.esp.idcardrp.parser;

import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.esp.ESPIDCardNIEPlaceOfBirthParser;
import com.renrolia.mobbscan.document.esp.idcardrp.ESPIDCardRP;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringUtils;

import java.util.List;

public class ESPIDCardRPPlaceOfBirthParser extends ESPIDCardNIEPlaceOfBirthParser{

	
	static final Logger LOG = LoggerFactory.getLogger(ESPIDCardRPPlaceOfBirthParser.class);
	
	@Override
	public void parse(List<String> rawData, IDDocument iddoc) {
		
		try{
			
			IDDocumentHelper iddochelp = (IDDocumentHelper)iddoc;
			ESPIDCardRP espIdcard = (ESPIDCardRP)iddochelp.getDocument();
	
			List<String> countryCodeList = getNationalityDocumentCorrectorService().getAvailableCountriesISOEspCodes();
			String countryCode;
			List<String> citiesList;
			
			// The loop runs bottom-up, and the break below stops it at the first line, counting
			// from the end, that holds a known code.
			for(int i = rawData.size()-1; i>= 0; i--){
				
				String placeOfBirthLine = rawData.get(i);
				
					countryCode = findCountryCode(placeOfBirthLine, countryCodeList);
					
					if(!StringUtils.isEmpty(countryCode)){
						
						citiesList = getAllPossibleCities(countryCode);
						// City text is everything before the last occurrence of the code, with
						// punctuation and surrounding spaces removed.
						String cityOfBirth = placeOfBirthLine.substring(0, placeOfBirthLine.lastIndexOf(countryCode)).replaceAll("[,-./]", "").trim();
						
						if (!citiesList.isEmpty())
						{
							int distance;
							// A city must lie strictly closer than 30% of the text's length,
							// rounded down. For example, 10 characters allow at most 2 edits. With
							// 3 characters the limit is 0, so no city can match and the text is
							// kept as read.
							int shortestDistance = (int)Math.floor(0.3*cityOfBirth.length());
									
							for (String city : citiesList)
							{
								distance = StringUtils.getLevenshteinDistance(cityOfBirth, city);
								if (distance < shortestDistance)
								{
									espIdcard.setCityOfBirth(city);			
									
									if (distance == 0)
										break;
									
									// Each accepted match narrows the limit, so the closest city
									// wins. An exact match stops the search.
									shortestDistance = distance;
								}
							}				
						}
						// If no city is already set and none matched, the cleaned text as read is
						// stored as the city of birth.
						if (StringUtils.isEmpty(espIdcard.getCityOfBirth()))
							espIdcard.setCityOfBirth(cityOfBirth);					
						
						espIdcard.setRegionOfBirth(StringUtils.removeWrittenAccents(getNationalityDocumentCorrectorService().getCountryFromCountryCode(countryCode)));
						break;
					}
				
			}
		}catch(Exception e){
			LOG.error("Error parsing ESPIDCardRPPlaceOfBirthSection: "+e.getMessage());
		}
	}
}
