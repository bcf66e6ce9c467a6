/*
 * Loads Indonesian address lists from DocumentCorrectionsDAO into maps from code to name, one map
 * per list, and answers lookups and fuzzy matches against them. setTypeCorrection and
 * setDocumentCorrectionsDAO must run before loadData, and loadData must run before any lookup,
 * because every lookup reads indonesianAddressCorrections directly. The lookups by code return a
 * name or null. correctPosiblePlace instead compares a read text with every name in one list, or
 * in all loaded lists, by Levenshtein distance.
 */
package com.renrolia.mobbscan.service.documentCorrections;

import com.renrolia.mobbscan.dao.DocumentCorrectionsDAO;
import com.renrolia.mobbscan.tools.LevenshteinResult;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringUtils;
import com.renrolia.mobbscan.vo.DocumentCorrections;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDNDocumentCorrectionsService {

    private static final Logger LOG = LoggerFactory.getLogger(IDNDocumentCorrectionsService.class);

    /**
     * Country code passed to the DAO with every list name below.
     */
    public static final String IDN_COUNTRY_CODE = "IDN";
    /**
     * Each of these constants is used twice: as the type asked of the DAO and as the key of its
     * list in indonesianAddressCorrections.
     */
    public static final String IDN_PROVINCES_CODES = "IDN_PROVINCES_CODES";
    public static final String IDN_CITIES_CODES = "IDN_CITIES_CODES";
    public static final String IDN_REGENCIES_CODES = "IDN_REGENCIES_CODES";
    public static final String IDN_DISTRICTS_CODES= "IDN_DISTRICTS_CODES";
    public static final String IDN_VILLAGES_CODES = "IDN_VILLAGES_CODES";

    /**
     * Maps a list name such as IDN_PROVINCES_CODES to that list's own map from code to name; it
     * stays null until loadData runs.
     */
    protected Map<String, Map<String, String>> indonesianAddressCorrections;

    protected DocumentCorrectionsDAO documentCorrectionsDAO;

    /**
     * List names joined by '#', for example "IDN_PROVINCES_CODES#IDN_CITIES_CODES".
     */
    private String typeCorrection;

    public DocumentCorrectionsDAO getDocumentCorrectionsDAO() {
        return documentCorrectionsDAO;
    }

    public void setDocumentCorrectionsDAO(DocumentCorrectionsDAO documentCorrectionsDAO) {
        this.documentCorrectionsDAO = documentCorrectionsDAO;
    }

    public String getTypeCorrection() {
        return typeCorrection;
    }

    public void setTypeCorrection(String typeCorrection) {
        this.typeCorrection = typeCorrection;
    }


    /**
     * Both typeCorrection and documentCorrectionsDAO must be set first; a null typeCorrection
     * makes split throw.
     */
    public void loadData() {

        String[] typeCorrections = typeCorrection.split("#");
        // Any call whose split yields a token replaces the whole map, so lists loaded by an
        // earlier call are dropped unless they are named again.
        if(typeCorrections.length > 0){
            indonesianAddressCorrections = new HashMap<>();
        }
        // Tokens are matched ignoring case; unknown tokens are skipped, and a repeated token
        // queries again and overwrites the same key.
        for (String typeCorrection : typeCorrections) {
            if (typeCorrection.equalsIgnoreCase(IDN_PROVINCES_CODES)){
                indonesianAddressCorrections.put(
                        IDN_PROVINCES_CODES, fillCorrectionsMapCodesToNames(
                                documentCorrectionsDAO.findReplacementWord(
                                        IDN_COUNTRY_CODE, IDN_PROVINCES_CODES)
                        )
                );
            }else if(typeCorrection.equalsIgnoreCase(IDN_CITIES_CODES)){
                indonesianAddressCorrections.put(
                        IDN_CITIES_CODES, fillCorrectionsMapCodesToNames(
                                documentCorrectionsDAO.findReplacementWord(
                                        IDN_COUNTRY_CODE, IDN_CITIES_CODES)
                        )
                );
            }else if(typeCorrection.equalsIgnoreCase(IDN_REGENCIES_CODES)){
                indonesianAddressCorrections.put(
                        IDN_REGENCIES_CODES, fillCorrectionsMapCodesToNames(
                                documentCorrectionsDAO.findReplacementWord(
                                        IDN_COUNTRY_CODE, IDN_REGENCIES_CODES)
                        )
                );
            }else if(typeCorrection.equalsIgnoreCase(IDN_DISTRICTS_CODES)){
                indonesianAddressCorrections.put(
                        IDN_DISTRICTS_CODES, fillCorrectionsMapCodesToNames(
                                documentCorrectionsDAO.findReplacementWord(
                                        IDN_COUNTRY_CODE, IDN_DISTRICTS_CODES)
                        )
                );
            }
            else if(typeCorrection.equalsIgnoreCase(IDN_VILLAGES_CODES)){
                indonesianAddressCorrections.put(
                        IDN_VILLAGES_CODES, fillCorrectionsMapCodesToNames(
                                documentCorrectionsDAO.findReplacementWord(
                                        IDN_COUNTRY_CODE, IDN_VILLAGES_CODES)
                        )
                );
            }
        }
    }

    /**
     * The provinces list must be loaded; otherwise the outer get returns null and containsKey
     * throws NullPointerException. An unknown code gives null.
     */
    public String getProvinceByCode(String provinceCode){

        return indonesianAddressCorrections.get(IDN_PROVINCES_CODES).containsKey(provinceCode) ?
                indonesianAddressCorrections.get(IDN_PROVINCES_CODES).get(provinceCode) : null;

    }

    /**
     * Cities are searched first and regencies only when the code is missing there, because the
     * ternary does not evaluate the branch it skips. The regencies list is therefore needed only
     * for codes that are not cities, and a code present in both lists returns the city name.
     */
    public String getCityRegencyByCode(String cityOrRegencyCode){
        return indonesianAddressCorrections.get(IDN_CITIES_CODES).containsKey(cityOrRegencyCode) ?
                indonesianAddressCorrections.get(IDN_CITIES_CODES).get(cityOrRegencyCode) :
                indonesianAddressCorrections.get(IDN_REGENCIES_CODES).containsKey(cityOrRegencyCode) ?
                        indonesianAddressCorrections.get(IDN_REGENCIES_CODES).get(cityOrRegencyCode) : null;
    }

    /**
     * Needs the districts list to be loaded; an unknown code gives null.
     */
    public String getDistrictByCode(String districtCode){
        return indonesianAddressCorrections.get(IDN_DISTRICTS_CODES).containsKey(districtCode) ?
                indonesianAddressCorrections.get(IDN_DISTRICTS_CODES).get(districtCode) : null;
    }

    /**
     * Needs the villages list to be loaded; an unknown code gives null.
     */
    public String getVillageByCode(String villageCode){
        return indonesianAddressCorrections.get(IDN_VILLAGES_CODES).containsKey(villageCode) ?
                indonesianAddressCorrections.get(IDN_VILLAGES_CODES).get(villageCode) : null;
    }

    /**
     * Corrects a place read from the card to the nearest name of the named list (such as
     * IDN_VILLAGES_CODES), or of every loaded list when the name is null. As in the other place
     * parsers, only a name closer than 30% of the read length is taken; with none, the result holds
     * the input alone.
     */
    public LevenshteinResult correctPosiblePlace(String possiblePlace, String listName){

        LevenshteinResult result = new LevenshteinResult();
        result.setInput(possiblePlace);
        // The class [,-./] covers the range ',' to '.' plus '/', so commas, hyphens, dots and
        // slashes are removed before trimming, e.g. "KEL. MAWAR" becomes "KEL MAWAR".
        String place = possiblePlace.replaceAll("[,-./]", "").trim();
        // For "KEL MAWAR" (9 characters) the tolerance is floor(2.7) = 2, so only distances 0 and
        // 1 pass the strict test below. A text of 3 characters or fewer gets tolerance 0 and can
        // never match.
        int tolerance = (int) Math.floor(0.3 * place.length());
        // Throws NullPointerException if loadData never ran; with a null listName every loaded
        // list is scanned.
        for (Map.Entry<String, Map<String, String>> list : indonesianAddressCorrections.entrySet()) {
            if (listName == null || list.getKey().equalsIgnoreCase(listName)) {
                for (String name : list.getValue().values()) {
                    int distance = StringUtils.getLevenshteinDistance(place, name);
                    // Because the comparison is strict, the first name reached at a given distance
                    // is kept, and HashMap iteration order decides which one that is among names
                    // that tie.
                    if (distance < tolerance && distance < result.getDistance()) {
                        result.setResult(name);
                        result.setDistance(distance);
                    }
                }
            }
        }
        return result;
    }

    /**
     * A code that appears more than once keeps the replacement value of its last row.
     */
    private Map<String, String> fillCorrectionsMapCodesToNames(List<DocumentCorrections> correctionsMapValues){
        Map<String, String> correctionsMap = new HashMap<String, String>();

        for(DocumentCorrections correctionValue : correctionsMapValues){
            correctionsMap.put(correctionValue.getOriginalValue(), correctionValue.getReplacementValue());
        }

        return correctionsMap;
    }

    public void init() {

    }

}
