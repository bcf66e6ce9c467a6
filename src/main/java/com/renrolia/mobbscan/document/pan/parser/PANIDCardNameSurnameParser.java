/*
 * Corrects the names and surnames of a PAN ID card from the first two section lines, the first
 * holding the names and the second the surnames. Each space-separated word, upper-cased, is looked
 * up through the NameSurnameCorrector and replaced only by a close enough match; the corrected
 * surname line is then split into first and second surname. setNameSurnameCorrector must be called
 * before parse. Values go both to the IDDocumentHelper and to its wrapped document, and errors are
 * logged by message only.
 */
package com.renrolia.mobbscan.document.pan.parser;

import com.renrolia.mobbscan.corrector.NameSurnameCorrector;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentParser;
import com.renrolia.mobbscan.tools.LevenshteinResult;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringUtils;
import com.renrolia.mobbscan.tools.documents.SLVIDCardUtils;

import java.util.List;

/**
 * Common parser getting the name and surname for PAN ID documents
 */
public class PANIDCardNameSurnameParser extends IDDocumentParser {

    static final Logger LOG = LoggerFactory.getLogger(PANIDCardNameSurnameParser.class);
    private NameSurnameCorrector nameSurnameCorrector;

    /**
     * Gets the name & surname corrector
     *
     * @return a NameSurnameCorrector
     */
    public NameSurnameCorrector getNameSurnameCorrector() {
        return nameSurnameCorrector;
    }

    /**
     * Sets the NameSurname corrector
     *
     * @param nameSurnameCorrector
     */
    public void setNameSurnameCorrector(NameSurnameCorrector nameSurnameCorrector) {
        this.nameSurnameCorrector = nameSurnameCorrector;
    }

    @Override
    public void parse(List<String> lines, IDDocument document) {
        try {
            IDDocumentHelper idDocument = (IDDocumentHelper) document;
            // With fewer than two lines nothing is set, not even the name.
            if (lines.size() >= 2) {
                setNameFromLines(lines.get(0), idDocument);
                setSurnameFromLines(lines.get(1), idDocument);
            }
        } catch (Exception e) {
            LOG.error("Error parsing PANIDCardNameSurnameSection: " + e.getMessage());
        }
    }

    /**
     * Parses the name from some lines
     *
     * @param lines
     */
    private void setNameFromLines(String lines, IDDocumentHelper idDocument) {

        LevenshteinResult levenshteinResult;
        // Splitting on a single space turns double spaces into empty words, each still followed by
        // its own separator.
        String[] values = lines.toUpperCase().split(" ");
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            // The allowed distance is 30% of the word length rounded down and a match is kept only
            // if strictly below it: "ALEJANDRO" (9 letters) allows 2, so distance 0 or 1 is
            // accepted; words of three letters or fewer allow 0 and are never replaced.
            int nameDistance = (int) Math.floor(value.length() * 0.3);
            // The helper's gender is passed to the name lookup; the surname lookup below takes
            // none.
            levenshteinResult = nameSurnameCorrector.getNameByDistanceUsingDiffLibrary(value, nameDistance,
                    idDocument.getGender(), "ESP", "ESP");
            if (levenshteinResult != null && levenshteinResult.getResult() != null
                    && levenshteinResult.getDistance() < nameDistance) {
                sb.append(levenshteinResult.getResult());
            } else {
                sb.append(value);
            }
            sb.append(" ");
        }
        if (!StringUtils.isEmpty(sb)) {
            // Drops the trailing space added after the last word.
            idDocument.setName(sb.substring(0, sb.length() - 1));
            idDocument.getDocument().setName(idDocument.getName());
        }
    }

    /**
     * Parses the surnames from some lines
     *
     * @param lines
     * @param idDocument
     */
    private void setSurnameFromLines(String lines, IDDocumentHelper idDocument) {

        LevenshteinResult levenshteinResult;
        String[] values = lines.toUpperCase().split(" ");
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            int surnameDistance = (int) Math.floor(value.length() * 0.3);
            levenshteinResult = nameSurnameCorrector.getSurnameByDistanceUsingDiffLibrary(value, surnameDistance,
                    "ESP", "ESP");
            if (levenshteinResult != null && levenshteinResult.getResult() != null
                    && levenshteinResult.getDistance() < surnameDistance) {
                sb.append(levenshteinResult.getResult());
            } else {
                sb.append(value);
            }
            sb.append(" ");
        }
        if (!StringUtils.isEmpty(sb)) {
            idDocument.setSurname(sb.substring(0, sb.length() - 1));
            idDocument.getDocument().setSurname(idDocument.getSurname());
            // Runs after the full surname is stored, since separateSurnames reads it back from the
            // helper.
            separateSurnames(idDocument);
        }
    }

    /**
     * Parses the surnames from the parsed ones
     *
     * @param idDocument
     */
    private void separateSurnames(IDDocumentHelper idDocument) {

        StringBuilder firstSurname = new StringBuilder();
        StringBuilder secondSurname = new StringBuilder();
        String[] values = idDocument.getSurname().split(" ");
        boolean enableFirst = false;
        // Words go to the first surname up to and including the first one isParticleName rejects;
        // all later words form the second surname. If "DE" and "LA" count as particles, "DE LA
        // CRUZ PEREZ" gives "DE LA CRUZ" and "PEREZ".
        for (String value : values) {
            if (!enableFirst) {
                firstSurname.append(value);
                firstSurname.append(" ");
                if (!SLVIDCardUtils.isParticleName(value)) {
                    enableFirst = true;
                }
            } else {
                secondSurname.append(value);
                secondSurname.append(" ");
            }
        }
        if (!StringUtils.isEmpty(firstSurname)) {
            idDocument.setFirstSurname(firstSurname.substring(0, firstSurname.length() - 1));
            idDocument.getDocument().setFirstSurname(firstSurname.substring(0, firstSurname.length() - 1));
        }
        // When no word follows the first non-particle word, the second surname is left as it was.
        if (!StringUtils.isEmpty(secondSurname)) {
            idDocument.setSecondSurname(secondSurname.substring(0, secondSurname.length() - 1));
            idDocument.getDocument().setSecondSurname(secondSurname.substring(0, secondSurname.length() - 1));
        }
    }
}
