/*
 * Loads Mexican correction lists through DocumentCorrectionsDAO and serves them to the
 * MEXIDDocumentCorrector methods it overrides. Every list named in typeCorrection is fetched into
 * four static maps keyed by that name, and the getters read from those maps. Because the maps are
 * static, a list loaded by any instance is seen by all instances and is never fetched again.
 */
package com.renrolia.mobbscan.service.documentCorrections;

import com.renrolia.mobbscan.corrector.MEXIDDocumentCorrector;
import com.renrolia.mobbscan.dao.DocumentCorrectionsDAO;
import com.renrolia.mobbscan.vo.DocumentCorrections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MEXIDDocumentCorrectionsService extends MEXIDDocumentCorrector  {

    /**
     * Static, so every instance shares these maps and their contents outlive any one service
     * instance.
     */
    protected static HashMap<String,List<DocumentCorrections>> curpDocumentCorrections = new HashMap<>();
    protected static HashMap<String, List<DocumentCorrections>> stateAbbreviationCorrections = new HashMap<>();
    protected static HashMap<String, List<DocumentCorrections>> zipcodeCorrections = new HashMap<>();
    protected static HashMap<String, List<DocumentCorrections>> stateCodeCorrections = new HashMap<>();

    protected DocumentCorrectionsDAO documentCorrectionsDAO;

    private String typeCorrection;


    /**
     * Each token is stored in all four maps, and each map makes its own DAO call, so a new token
     * costs up to four identical queries. For example, "A#B" fills keys A and B in every map.
     */
    public void loadData() {

        String[] typeCorrections = typeCorrection.split("#");
        for (int i = 0; i < typeCorrections.length; i++) {
            String typecorrection = typeCorrections[i];
            // An existing key is kept, so the first load of a name wins for all instances, and
            // later calls with the same name make no query.
            if (!curpDocumentCorrections.containsKey(typecorrection)){
                curpDocumentCorrections.put(
                        typecorrection,
                        documentCorrectionsDAO.findReplacementWord("MEX",typecorrection));
            }

            if(!stateAbbreviationCorrections.containsKey(typecorrection)){
                stateAbbreviationCorrections.put(
                        typecorrection,
                        documentCorrectionsDAO.findReplacementWord("MEX",typecorrection));
            }

            if(!zipcodeCorrections.containsKey(typecorrection)){
                zipcodeCorrections.put(
                        typecorrection,
                        documentCorrectionsDAO.findReplacementWord("MEX",typecorrection));
            }

            if(!stateCodeCorrections.containsKey(typecorrection)){
                stateCodeCorrections.put(
                        typecorrection,
                        documentCorrectionsDAO.findReplacementWord("MEX",typecorrection));
            }

        }
    }

    /**
     * A name never loaded gives a new empty list, so changes to it are not stored. A loaded list
     * is returned as stored, and changes to it reach every instance.
     */
    @Override
    public List<DocumentCorrections> getCurpCorrections(String typeCorrections) {
        List<DocumentCorrections> corrections = curpDocumentCorrections.get(typeCorrections);
        return corrections == null ? new ArrayList<>() : corrections;
    }

    @Override
    public List<DocumentCorrections> getStateAbbreviationCorrection(String typeCorrections) {
        List<DocumentCorrections> corrections = stateAbbreviationCorrections.get(typeCorrections);
        return corrections == null ? new ArrayList<>() : corrections;
    }

    @Override
    public List<DocumentCorrections> getZipcodeCorrection(String typeCorrections) {
        List<DocumentCorrections> corrections = zipcodeCorrections.get(typeCorrections);
        return corrections == null ? new ArrayList<>() : corrections;
    }

    @Override
    public List<DocumentCorrections> getStateCodeCorrection(String typeCorrections) {
        List<DocumentCorrections> corrections = stateCodeCorrections.get(typeCorrections);
        return corrections == null ? new ArrayList<>() : corrections;
    }

    /**
     * Reports true whether or not loadData has run.
     */
    @Override
    public boolean isDataLoaded() {
        return true;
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

    public void init() {
    }

}
