/*
 * Fills city and region of birth on an ESPIDCardTIE card from OCR text lines. Lines are read
 * bottom-up, and the first one holding a known country code is used. The text before that code is
 * fuzzy-matched against the cities listed for the code, and the code's country name without
 * accents becomes the region.
 */
package com.renrolia.mobbscan.document.esp.idcardtie.parser;

import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.esp.ESPIDCardNIEPlaceOfBirthParser;
import com.renrolia.mobbscan.document.esp.idcardtie.ESPIDCardTIE;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringUtils;

import java.util.List;

public class ESPIDCardTIEPlaceOfBirthParser extends ESPIDCardNIEPlaceOfBirthParser {

	static final Logger LOG = LoggerFactory.getLogger(ESPIDCardTIEPlaceOfBirthParser.class);
	
	/**
	 * Accepts non-empty lines in which StringUtils.findSubstring, called with argument 3, does not
	 * locate the LUGAR DE NACIMIENTO label.
	 */
	protected boolean isValidLine(String l) {
		return (l.length()>0 && StringUtils.findSubstring("LUGAR DE NACIMIENTO", l, 3) == null);
	}
	
	public void parse(List<String> text, IDDocument document){
		try {
			IDDocumentHelper helper = (IDDocumentHelper) document;
			ESPIDCardTIE d = (ESPIDCardTIE)helper.getDocument();
			List<String> countriesCodes = this.getNationalityDocumentCorrectorService().getAvailableCountriesISOEspCodes();
			for(int i=(text.size()-1); i>=0; i--) {
				String line = text.get(i);
				String countryCode = this.findCountryCode(line, countriesCodes);
				if(!StringUtils.isEmpty(countryCode)){
					List<String> allCitiesFromDBFile = getAllPossibleCities(countryCode);
					// The city text is everything before the last occurrence of the code, with
					// separators and surrounding spaces removed.
					String cityOfBirth = line.substring(0, line.lastIndexOf(countryCode)).replaceAll("[,-./]", "").trim();
					// A listed city is taken only if its edit distance is below 30% of the read
					// length, rounded down. For example, 10 characters allow a distance of at most
					// 2, while 6 characters allow only an exact match. Each accepted city lowers
					// the bar, and a distance of 0 ends the search.
					int minDistance = (int)Math.floor(cityOfBirth.length()*0.30);
					if(!allCitiesFromDBFile.isEmpty()){
						for (String city : allCitiesFromDBFile) {
							int currentDistance = StringUtils.getLevenshteinDistance(cityOfBirth, city);
							if(currentDistance < minDistance){
								d.setCityOfBirth(city);
								minDistance = currentDistance;
								if(minDistance == 0){
									break;
								}
							}
						}
					}
					// The raw text is used only when no city is already set.
					if(StringUtils.isEmpty(d.getCityOfBirth())){
						d.setCityOfBirth(cityOfBirth);
					}
					String fullCountryName = this.getNationalityDocumentCorrectorService().getCountryFromCountryCode(countryCode);
					d.setRegionOfBirth(StringUtils.removeWrittenAccents(fullCountryName));
					break;
				}
			}
		} catch(Exception e) {
			LOG.error("Error parsing ESPIDCardTIEPlaceOfBirthSection: "+e.getMessage());
		}
	}
}
