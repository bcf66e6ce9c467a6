/*
 * Loads the Malaysian place-of-birth codes through DocumentCorrectionsDAO into codeBirthPlaceMap
 * and answers queries against that map. loadData needs typeCorrection and the DAO to be set first,
 * and only the type MYS_CODE_PLACE_OF_BIRTH fills the map.
 */
package com.renrolia.mobbscan.service.documentCorrections;

import com.renrolia.mobbscan.dao.DocumentCorrectionsDAO;
import com.renrolia.mobbscan.vo.DocumentCorrections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MYSDocumentCorrectionsService {

    protected DocumentCorrectionsDAO documentCorrectionsDAO;

    private String typeCorrection;

    /**
     * Maps a code to a place name; it is per instance, unlike the static maps of the Mexican
     * service.
     */
    protected HashMap<String,String> codeBirthPlaceMap = new HashMap<>();

    public MYSDocumentCorrectionsService() {
    }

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

    public void loadData(){
        String[] types = this.typeCorrection.split("#");

        for (String typeCorrection: types) {
            // Once the map holds entries, later tokens are skipped, including their DAO query.
            // With "X#MYS_CODE_PLACE_OF_BIRTH", X is queried and its rows are ignored, then the
            // second token fills the map. After that, any further call does nothing.
            if (codeBirthPlaceMap.isEmpty()) {
                fillCorrectionStructure(typeCorrection,documentCorrectionsDAO.findReplacementWord("MYS",typeCorrection));
            }
        }
    }

    private void fillCorrectionStructure (String typeCorrection, List<DocumentCorrections> correctionsMap) {

        // The comparison is exact and case-sensitive, unlike the Indonesian service.
        if (typeCorrection.equals("MYS_CODE_PLACE_OF_BIRTH")) {
            fillCodePlaceOfBirthMap(correctionsMap);
        }

    }
        private void fillCodePlaceOfBirthMap(List<DocumentCorrections> correctionsMapValues) {
            for (DocumentCorrections correctionValue: correctionsMapValues) {
                String originalValue = correctionValue.getOriginalValue();
                String replacementValue = correctionValue.getReplacementValue();
                // A repeated code keeps the last place that was read for it.
                codeBirthPlaceMap.put(originalValue,replacementValue);
            }
    }

    /**
     * Return a list of places representing those provided country sections with places associated to the provided code
     * @param code
     * @return
     */
    public List<String> getPlaceByCode(String code) {
        // Map keys are unique, so the list has at most one place, and it is empty when the code is
        // unknown or null.
        List<String> listOfPlaces = new ArrayList<>();
        for (String codeMapKey: codeBirthPlaceMap.keySet()) {
            if (codeMapKey.equals(code)) {
                listOfPlaces.add(codeBirthPlaceMap.get(codeMapKey));
            }
        }
        return listOfPlaces;
    }
    /**
     * Retrieves the list of malay territories from the provided country corrections
     * @return
     */
    public List<String> getMalayTerritories() {
        List<String> listOfPlaces = new ArrayList<>();
        for (String codeMapKey: codeBirthPlaceMap.keySet()) {
            // Every key must parse as an int, or NumberFormatException is thrown. "05" parses to 5
            // and is included, while "60" and above are left out.
            if (Integer.parseInt(codeMapKey) < 60) {
                listOfPlaces.add(codeBirthPlaceMap.get(codeMapKey));
            }
        }
        return listOfPlaces;
    }

    public void init() {

    }
}
