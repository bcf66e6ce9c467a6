package com.renrolia.mobbscan.document.esp;

import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.service.documentCorrections.NationalityDocumentCorrectorService;
import com.renrolia.mobbscan.tools.StringUtils;

import java.util.List;

/**
 * Reads the place of birth of the residence cards (NIE): a line holding the city and the ISO-3
 * code of the country, e.g. "CASABLANCA MAR". The city is corrected to the country's closest known
 * city (closer than 30% of its length), else kept as read; the region of birth is the country's
 * name. The lines are read from the bottom, and the first one holding a code is used.
 */
public class ESPIDCardNIEPlaceOfBirthParser extends ESIDCardsParser {

    private NationalityDocumentCorrectorService nationalityDocumentCorrectorService;

    @Override
    public void parse(List<String> lines, IDDocument document) {
        ESPIDCard idCard = (ESPIDCard) ((IDDocumentHelper) document).getDocument();
        List<String> codes = nationalityDocumentCorrectorService.getAvailableCountriesISOEspCodes();
        for (int i = lines.size() - 1; i >= 0; i--) {
            String line = lines.get(i);
            String code = isValidLine(line) ? findCountryCode(line, codes) : null;
            if (code != null) {
                String cityRead = line.substring(0, line.lastIndexOf(code)).replaceAll("[,-./]", "").trim();
                int shortest = (int) Math.floor(0.3 * cityRead.length());
                idCard.setCityOfBirth(cityRead);
                for (String city : getAllPossibleCities(code)) {
                    int distance = StringUtils.getLevenshteinDistance(cityRead, city);
                    if (distance < shortest) {
                        idCard.setCityOfBirth(city);
                        shortest = distance;
                    }
                }
                idCard.setRegionOfBirth(StringUtils.removeWrittenAccents(
                        nationalityDocumentCorrectorService.getCountryFromCountryCode(code)));
                return;
            }
        }
    }

    /**
     * @return true when the line may hold the place of birth; by default when it has text
     */
    protected boolean isValidLine(String line) {
        return !line.trim().isEmpty();
    }

    /**
     * @return the last word of the line that is one of the codes, or null
     */
    protected String findCountryCode(String line, List<String> codes) {
        String[] words = line.split("[^A-Z]+");
        for (int i = words.length - 1; i >= 0; i--) {
            if (codes.contains(words[i])) {
                return words[i];
            }
        }
        return null;
    }

    /**
     * @return the known cities of the country (ISO-3 code)
     */
    protected List<String> getAllPossibleCities(String countryCode) {
        return getIdCardsCorrections().getCities(countryCode);
    }

    public NationalityDocumentCorrectorService getNationalityDocumentCorrectorService() {
        return nationalityDocumentCorrectorService;
    }

    public void setNationalityDocumentCorrectorService(NationalityDocumentCorrectorService nationalityDocumentCorrectorService) {
        this.nationalityDocumentCorrectorService = nationalityDocumentCorrectorService;
    }
}
