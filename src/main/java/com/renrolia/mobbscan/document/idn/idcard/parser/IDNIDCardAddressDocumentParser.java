/*
 * Reads the address block of an IDNIDCard. parse finds the first line holding a zip-like run of
 * digits and stores it. It then takes the nearest recognised place above that line as the address,
 * and the next recognised places below it as village and district, using
 * IDNDocumentCorrectionsService.correctPosiblePlace. When the card already carries a personal
 * number, splitZipCode builds a village code from the number's first six digits and the zip's
 * tail. validateAddressWithVillageName accepts that village only if IDNIDCardPersonalNumberParser
 * has set the card's address validation state to VALID and the name appears among the known
 * fourth-level divisions.
 */
package com.renrolia.mobbscan.document.idn.idcard.parser;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.corrector.AdministrativeDivisionCorrector;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentParser;
import com.renrolia.mobbscan.document.idn.IDNIDCard;
import com.renrolia.mobbscan.service.documentCorrections.IDNDocumentCorrectionsService;
import com.renrolia.mobbscan.tools.LevenshteinResult;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IDNIDCardAddressDocumentParser extends IDDocumentParser {

    /**
     * Country code passed to AdministrativeDivisionCorrector lookups, both here and in
     * IDNIDCardPersonalNumberParser.
     */
    public static final String IDN_COUNTRY_CODE = "IDN";

    private static final Logger LOG = LoggerFactory.getLogger(IDNIDCardAddressDocumentParser.class);


    /**
     * Used for place matching and village-code lookup. It must be set before parse runs; if it is
     * missing, the resulting exception is caught and only logged by parse.
     */
    private IDNDocumentCorrectionsService idnDocumentCorrectionsService;

    /**
     * Supplies the fourth-level division names that a looked-up village has to appear in before it
     * is stored as villageNIK.
     */
    private AdministrativeDivisionCorrector administrativeDivisionCorrector;

    public IDNDocumentCorrectionsService getIdnDocumentCorrectionsService() {
        return idnDocumentCorrectionsService;
    }

    public void setIdnDocumentCorrectionsService(IDNDocumentCorrectionsService idnDocumentCorrectionsService) {
        this.idnDocumentCorrectionsService = idnDocumentCorrectionsService;
    }

    public AdministrativeDivisionCorrector getAdministrativeDivisionCorrector() {
        return administrativeDivisionCorrector;
    }

    public void setAdministrativeDivisionCorrector(AdministrativeDivisionCorrector administrativeDivisionCorrector) {
        this.administrativeDivisionCorrector = administrativeDivisionCorrector;
    }

    @Override
    public void parse(List<String> sectionLines, IDDocument document) {
        // Any exception is caught and logged as a warning, including a failed cast when the
        // document is not an IDNIDCard. Fields written before the failure stay on the card.
        try {

            IDNIDCard idnIDCard = (IDNIDCard) ((IDDocumentHelper) document).getDocument();
            if (!sectionLines.isEmpty()) {
                int zipCodeRowPosition = findAndProcessZipCode(sectionLines, idnIDCard);
                // Without a zip row there is no anchor line, so address, village and district are
                // left as they were.
                if (zipCodeRowPosition != -1) {
                    findAndProcessAddressVillageDistrict(sectionLines, idnIDCard, zipCodeRowPosition);
                }
            }
        } catch (Exception e) {
            LOG.warn("Error parsing the IDNIDCardPersonalNumber section: " + e.getMessage());
        }
    }

    /**
     * The three setters at the end run on every call, so a place that is not found overwrites any
     * earlier value with null.
     */
    private void findAndProcessAddressVillageDistrict(List<String> sectionLines, IDNIDCard idnidCard, int zipCodeRowPosition) {
        String address = null;
        String village = null;
        String district = null;

        if (zipCodeRowPosition >= 0) {
            // The address is the first matching place above the zip code row
            int iteratorUp = zipCodeRowPosition - 1;
            while (iteratorUp >= 0 && StringUtils.isEmpty(address)) {
                address = findMatch(sectionLines.get(iteratorUp), null);
                iteratorUp--;
            }
            // Village and then district follow below the zip code row
            int iteratorDown = zipCodeRowPosition + 1;
            // A line that yields the village is not also tried as district; the district search
            // starts on the following line. Example: with the zip on row 3 and the village matched
            // on row 4, rows 5, 6 and onward are tried only as district until one matches.
            while (iteratorDown < sectionLines.size() && (StringUtils.isEmpty(village) || StringUtils.isEmpty(district))) {
                if (StringUtils.isEmpty(village)) {
                    village = findMatch(sectionLines.get(iteratorDown), "IDN_VILLAGES_CODES");
                } else {
                    district = findMatch(sectionLines.get(iteratorDown), "IDN_DISTRICTS_CODES");
                }
                iteratorDown++;
            }
        }
        idnidCard.setAddress(address);
        idnidCard.setVillage(village);
        idnidCard.setDistrict(district);

    }

    /**
     * Returns the corrected place name, or null when the service returns no result. The address
     * search passes a null list name, while village and district name their code lists.
     */
    private String findMatch(String address, String codeListName) {
        LevenshteinResult levenshteinResult = idnDocumentCorrectionsService.correctPosiblePlace(address, codeListName);

        if (levenshteinResult != null) {
            return levenshteinResult.getResult();

        } else {
            return null;
        }

    }

    private int findAndProcessZipCode(List<String> sectionLines, IDNIDCard idnidCard) {
        // Three digits, any text, three digits. Because .* is greedy, the match runs from the
        // first qualifying digits to the last ones on the line, so text between them stays in the
        // zip code. For example, "A 123-456" gives "123-456".
        Pattern pattern = Pattern.compile("[0-9]{3}.*[0-9]{3}");
        for (int i = 0; i < sectionLines.size(); i++) {
            String line = sectionLines.get(i);
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                String zipCode = line.substring(matcher.start(), matcher.end());
                idnidCard.setZipCode(zipCode);
                // splitZipCode reads the zip code back from the card, so it has to be stored
                // first.
                splitZipCode(idnidCard);
                return i;
            }
        }
        return -1;
    }

    private void splitZipCode(IDNIDCard idnidCard) {
        // Relies on the personal number stored by IDNIDCardPersonalNumberParser. A number shorter
        // than six characters makes substring throw, and parse catches that exception.
        if (!StringUtils.isEmpty(idnidCard.getPersonalNumber())) {
            String codeProvince = idnidCard.getPersonalNumber().substring(0, 2);
            String codeDistrict = idnidCard.getPersonalNumber().substring(2, 4);
            String codeSubdistrict = idnidCard.getPersonalNumber().substring(4, 6);
            String endCodeVillage = idnidCard.getZipCode().substring(4);

            // Village code is looked up with prefix 2 first, then with prefix 1
            String key = String.format("%s.%s.%s.2%s", codeProvince, codeDistrict, codeSubdistrict, endCodeVillage);
            String villageName = idnDocumentCorrectionsService.getVillageByCode(key);
            if(!StringUtils.isEmpty(villageName)) {
                validateAddressWithVillageName(idnidCard, villageName);
            }
            // The prefix-1 lookup runs only when the prefix-2 village was not accepted. NOT_VALID
            // is written only when a prefix-1 name exists and is also rejected; otherwise the
            // validation state is not changed here.
            if(StringUtils.isEmpty(idnidCard.getVillageNIK())) {
                key = String.format("%s.%s.%s.1%s", codeProvince, codeDistrict, codeSubdistrict, endCodeVillage);
                villageName = idnDocumentCorrectionsService.getVillageByCode(key);
                if(!StringUtils.isEmpty(villageName)) {
                    validateAddressWithVillageName(idnidCard, villageName);
                    if(StringUtils.isEmpty(idnidCard.getVillageNIK())){
                        idnidCard.setValidationAddressNIK(MobbScanValidationState.NOT_VALID);
                    }
                }
            }
        }

    }

    private void validateAddressWithVillageName(IDNIDCard idnidCard, String villageName) {
        // Only a card whose province, city/regency and district were confirmed earlier gets a
        // villageNIK; for any other state this method does nothing.
        if (idnidCard.getValidationAddressNIK() == MobbScanValidationState.VALID) {
            List<String> matchingVillageNames = administrativeDivisionCorrector.getAllFourthLevelByFirstLevelSecondLevelThirdLevel(IDN_COUNTRY_CODE,
                    idnidCard.getProvinceNIK(), idnidCard.getCityRegencyNIK(), idnidCard.getDistrictNIK());
            // Uses exact, case-sensitive List.contains, with no fuzzy matching at this step.
            if (matchingVillageNames.contains(villageName)) {
                idnidCard.setVillageNIK(villageName);
            }
        }
        
    }
}
