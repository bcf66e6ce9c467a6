package com.renrolia.mobbscan.document.nld.parser;

import com.renrolia.mobbscan.corrector.AdministrativeDivisionCorrector;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.nld.NLDPassport;
import com.renrolia.mobbscan.parser.Parser;
import com.renrolia.mobbscan.tools.DocumentRawData;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Parser for the Passport documents from NLD
 */
public class NLDPassportParser extends Parser {

    static final Logger LOG = LoggerFactory.getLogger(NLDPassportParser.class);
    private static final String ONLY_CAPITAL_LETTERS = "[A-Z\\s]+";
    private static final String CONTAINS_DIGITS = "\\d";
    private AdministrativeDivisionCorrector administrativeDivisionCorrector;

    @Override
    public List<String> getLines(DocumentRawData documentRawData) {
        List<String> lines = new ArrayList<String>();
        List<String> rawLines = getRawLines(documentRawData);
        for (String rawLine : rawLines) {
            lines.add(rawLine);
        }
        return lines;
    }

    @Override
    public void parse(List<String> lines, IDDocument document) {
        // Documents that are not an IDDocumentHelper are ignored. Any exception is logged and
        // swallowed, so a failed parse leaves the document as it was.
        if (document instanceof IDDocumentHelper) {
            IDDocumentHelper helper = (IDDocumentHelper) document;
            try {
                if (lines.size() > 0) {
                    setPlaceOfBirth(lines, helper);
                }
            } catch (Exception e) {
                LOG.warn("Error on " + getClass().getSimpleName() + " parser", e);
            }
        }
    }

    /**
     * Gets the field place of birth from lines
     *
     * @param lines      The lines to be parsed
     * @param idDocument The ID document helper
     */
    private void setPlaceOfBirth(List<String> lines, IDDocumentHelper idDocument) {
        // Candidate lines contain more than capital letters and spaces, no digit and no '<'. Lines
        // are tried only while the second-level distance is non-zero.
        for (String line : lines) {
            if (!(Pattern.compile(ONLY_CAPITAL_LETTERS).matcher(line.replaceAll(" ", "")).matches())
                    && !((Pattern.compile(CONTAINS_DIGITS).matcher(line.replaceAll(" ", "")).find()))
                    && !(line.contains("<"))
                    && (idDocument.getDistances().getAdSecondLevelDistance() != 0)) {
                // A line within two edits of "Specimen" is taken as exact, with distance 0, which
                // ends the loop below.
                if (StringUtils.getLevenshteinDistance("Specimen", line) < 3) {
                    ((NLDPassport) idDocument.getDocument()).setPlaceOfBirth("Specimen");
                    idDocument.getDistances().setAdSecondLevelDistance(0);
                } else {
                    // Tolerance is 30% of the line length, rounded down: a 10-character line
                    // allows 3 edits and a 7-character line allows 2.
                    int maxDist = (int) Math.floor(line.length() * 0.3);
                    // The corrector must be set through the setter before parsing. The line is
                    // upper-cased before matching.
                    administrativeDivisionCorrector.secondLevelCorrection(idDocument, line.toUpperCase(), maxDist, "NLD");
                    ((NLDPassport) idDocument.getDocument()).setPlaceOfBirth(idDocument.getAdSecondLevel());
                }
                // Only an exact match stops the scan. Otherwise later lines may overwrite the
                // place of birth with a closer match.
                if (idDocument.getDistances().getAdSecondLevelDistance() == 0) {
                    break;
                }
            }
        }
    }

    /**
     * Gets the administrative division corrector
     *
     * @return the instance
     */
    public AdministrativeDivisionCorrector getAdministrativeDivisionCorrector() {
        return administrativeDivisionCorrector;
    }

    /**
     * Sets the administrative division corrector to be used
     *
     * @param administrativeDivisionCorrector an instance of
     *                                        {@link com.renrolia.mobbscan.corrector.AdministrativeDivisionCorrector}
     */
    public void setAdministrativeDivisionCorrector(AdministrativeDivisionCorrector administrativeDivisionCorrector) {
        this.administrativeDivisionCorrector = administrativeDivisionCorrector;
    }
}
