package com.renrolia.mobbscan.service.documentCorrections;

import com.renrolia.mobbscan.corrector.NationalityDocumentCorrector;
import com.renrolia.mobbscan.dao.DocumentCorrectionsDAO;
import com.renrolia.mobbscan.tools.LevenshteinResult;
import com.renrolia.mobbscan.tools.StringUtils;
import com.renrolia.mobbscan.vo.DocumentCorrections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps two static lookup maps between country names and three-letter codes, shared by all
 * instances.
 */
public class NationalityDocumentCorrectorService extends NationalityDocumentCorrector{

    public static final String ISO_COUNTRY_CODES_ESP_KEY = "ISO_COUNTRY_CODES_ESP";

    /**
     * Both maps stay null until loadData reads at least one row for the ISO key.
     */
    protected static Map<String,String> countryCodesToCountryNames;
    protected static Map<String,String> countryNamesToCountryCodes;

    protected DocumentCorrectionsDAO documentCorrectionsDAO;

    private String typeCorrection;

    /**
     * Only an exact ISO_COUNTRY_CODES_ESP entry loads data, and the DAO is queried with a null
     * country. Rows are added to any existing maps without clearing them.
     */
    public void loadData(){

        String[] typesCorrections = typeCorrection.split("#");
        String typeCorrectionConstant;

        for (int i = 0; i < typesCorrections.length; i++) {
            typeCorrectionConstant = typesCorrections[i];
            if (typeCorrectionConstant.equals(ISO_COUNTRY_CODES_ESP_KEY)) {
                fillCountryCodesAndNamesMap(
                        documentCorrectionsDAO.findReplacementWord(null,typeCorrectionConstant));
            }
        }
    }

    @Override
    public Map<String, String> getIsoCodeCorrection() {
        // Returns the shared map itself, or null if nothing has been loaded.
        return countryNamesToCountryCodes;
    }

    public String getTypeCorrection() {
        return typeCorrection;
    }

    public void setTypeCorrection(String typeCorrection) {
        this.typeCorrection = typeCorrection;
    }

    public void setDocumentCorrectionsDAO(DocumentCorrectionsDAO documentCorrectionsDAO) {
        this.documentCorrectionsDAO = documentCorrectionsDAO;
    }

    public DocumentCorrectionsDAO getDocumentCorrectionsDAO() {
        return documentCorrectionsDAO;
    }

    /**
     * Returns the list of countries available in ISO ESP code list
     * @return
     */
    public List<String> getAvailableCountriesISOEsp(){
        // Returns a new list, or null before loading; order follows HashMap iteration.
        return countryCodesToCountryNames != null ? new ArrayList<>(countryCodesToCountryNames.values()) : null;
    }

    /**
     * Returns the list of 3 letter country codes corresponding to the list of available countries in ISO ESP
     * @return
     */
    public List<String> getAvailableCountriesISOEspCodes(){
        // The values of the name-to-code map, so a code repeats when several names share it.
        return countryNamesToCountryCodes != null ? new ArrayList<>(countryNamesToCountryCodes.values()) : null;
    }

    /**
     * Returns the country in plain name that corresponds to the passed ISO-3 country code
     * @param countryCode   a three letter country code
     * @return  a string with the associated country name or null if no country is related to that ISO-3 country code
     */
    public String getCountryFromCountryCode(String countryCode){
        // Exact, case-sensitive key lookup; null both before loading and for an unknown code.
        return countryCodesToCountryNames != null ? countryCodesToCountryNames.get(countryCode) : null;
    }

    /**
     * Returns a LevenshteinResult object that holds the country name, if any, whose Levenshtein distance to the
     * provided country is as less as possible and not greater than maxAllowedDistance.
     * @param country   the country from previous layers to be compared with available countries
     * @param maxAllowedDistance    the maximum allowed Levenshtein distance to the best country candidate
     * @return an object with the distance and the country, if there's a match.
     */
    public LevenshteinResult findCountryByDistance(String country, int maxAllowedDistance){

        // This list is null before loading, so the loop below would throw NullPointerException.
        List<String> countriesToSearch = getAvailableCountriesISOEsp();
        LevenshteinResult result = new LevenshteinResult();

        for(String countryToSearch : countriesToSearch){
            int distance = StringUtils.getLevenshteinDistance(country, countryToSearch);
            if(distance > maxAllowedDistance){
                continue;
            }
            // A candidate replaces the current best on a tie as well, so among equal distances the
            // later one in iteration order wins.
            if (distance <= result.getDistance()){
                result.setDistance(distance);
                result.setResult(countryToSearch);
            }
            // An exact match cannot be beaten, so the search stops.
            if(result.getDistance() == 0){
                break;
            }
        }
        return result;
    }

    public LevenshteinResult findCountryAsSubstring(String country){

        List<String> countriesToSearch = getAvailableCountriesISOEsp();
        List<LevenshteinResult> resultsByDistance = new ArrayList<LevenshteinResult>();

        for (String countryToSearch : countriesToSearch){
            //Allowed distance is 30% of the length of the candidate country name
            String matchedSubstring;
            double filterPrecision = 0.3;
            // For example, a 10-character name allows floor(3.0) = 3 edits and a 6-character name
            // floor(1.8) = 1. Names shorter than 4 characters allow 0, so only an exact substring
            // matches.
            int distanceTolerance = (int) Math.floor(
                    countryToSearch.length() * filterPrecision);
            matchedSubstring = StringUtils.findSubstringWithMinDistance(countryToSearch, country, distanceTolerance);

            if(matchedSubstring != null){
                    // The stored distance is between the matched substring and the candidate, not
                    // the whole input.
                    resultsByDistance.add(new LevenshteinResult(StringUtils.getLevenshteinDistance(matchedSubstring, countryToSearch),
                            countryToSearch));
            }
        }

        // Null when no candidate matched, unlike findCountryByDistance, which always returns an
        // object.
        return getBestCountryResult(resultsByDistance);
    }

    public String getCountryCodeFromCountryName(String countryName){
        // Exact, case-sensitive lookup by plain name; null before loading.
        return countryNamesToCountryCodes != null ? countryNamesToCountryCodes.get(countryName) : null;
    }

    private LevenshteinResult getBestCountryResult(List<LevenshteinResult> resultsByDistance){

        LevenshteinResult minimumDistanceResult = null;

        if(!resultsByDistance.isEmpty()){

            minimumDistanceResult = resultsByDistance.get(0);
            for(int i = 1; i < resultsByDistance.size(); i++){

                LevenshteinResult currentResult = resultsByDistance.get(i);
                // Strictly less than, so among equal distances the first result found is kept.
                if(currentResult.getDistance() < minimumDistanceResult.getDistance()){
                    minimumDistanceResult = currentResult;
                }
            }
        }
        return minimumDistanceResult;
    }

    /**
     * Generates both maps to refer to a country from its ISO-3 three letter code or from its plain name.
     * @param countryCodesAndCountryNamesCorrections
     */
    private void fillCountryCodesAndNamesMap(List<DocumentCorrections> countryCodesAndCountryNamesCorrections){


        // The maps are created inside the loop, so an empty list leaves them null. When two names
        // share a code, the code-to-name map keeps the last name read.
        for(DocumentCorrections countryCorrection : countryCodesAndCountryNamesCorrections){

            if(countryCodesToCountryNames == null){
                countryCodesToCountryNames = new HashMap<String, String>();
            }

            if(countryNamesToCountryCodes == null){
                countryNamesToCountryCodes = new HashMap<String, String>();
            }

            //The ISO-3 country code is referenced by the replacement value
            countryCodesToCountryNames.put(countryCorrection.getReplacementValue(), countryCorrection.getOriginalValue());
            //The plain country name is referenced by the original value:
            countryNamesToCountryCodes.put(countryCorrection.getOriginalValue(), countryCorrection.getReplacementValue());
        }

    }

    public void init() {

    }
}
